/*
 * Bottom sheet that shows one episode's details with favorite (my list) and download actions.
 * newInstance stores the EpisodeDetail as a parcelable argument, and onCreateView restores it
 * before bindViews fills the name, favorite and follow labels. bindViews also registers the sheet
 * as a listener on the app's download tracker, and onDestroyView removes it again. Both actions
 * need a login: when logged out, they set a pending flag and open the login screen, and onResume
 * replays the action if the user is then logged in. onResume also rebuilds the
 * DownloadButtonController for the download container, and onPause stops its refresh.
 */
package sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.download.DownloadButtonController
import app.download.DownloadTracker
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.applyDownloadState
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findTypedView
import jp.co.fendevo.webapi.v4.core.extension.isLoggedIn
import jp.co.fendevo.webapi.v4.core.extension.setDrawableLeft
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClickShort
import jp.co.fendevo.webapi.v4.core.extension.showError
import jp.co.fendevo.webapi.v4.core.interactor.PostMyListParam
import jp.co.fendevo.webapi.v4.core.interactor.ResultCallback
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import androidx.media3.exoplayer.offline.Download
import app.ui.BaseActivity

/**
 * 詳細画面用のボトムシート
 */
class EpisodeDetailSheet : BottomSheetBase(), DownloadTracker.DownloadListener {

    /**
     * コンパニオンオブジェクト
     */
    companion object EpisodeSheetFactory {

        fun newInstance(episodeDetail: EpisodeDetail) : EpisodeDetailSheet {
            val episodeSheet = EpisodeDetailSheet()
            val args = Bundle()
            args.putParcelable("episode_details", episodeDetail)
            episodeSheet.arguments = args
            return episodeSheet
        }
    }

    /**
     * 表示するエピソード
     */
    private lateinit var episode: EpisodeDetail

    /**
     * ボトムシートのダウンロードボタンのコントローラー
     */
    private var playerController: DownloadButtonController? = null

    /**
     * シートで固有に利用するDownloadTracker
     */
    private val downloadManager by lazy {
        // Resolved on first use, which happens in bindViews, so the fragment must be attached to a
        // BaseActivity by then.
        getDownloadManager()
    }

    /**
     * ログイン後に再開する処理のフラグ
     */
    private var pendingFavoriteChange: Boolean = false
    /**
     * Like pendingFavoriteChange, this is set when the action is tried while logged out. onResume
     * then runs checkExpiry once login has happened, and clears the flag either way.
     */
    private var pendingExpiryCheck: Boolean = false

    /**
     * ダウンロードステータス
     */
    private var downloadStatus: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.item_view, container, false)
        // 引数のエピソードデータを取得する
        arguments?.let { bundle ->
            episode = bundle.getParcelable("episode_details")!!
        }
        // 各種クリックイベント処理
        bindViews(view)
        return view;
    }

    /**
     * Gives the tracker the value last passed to onInitialState, or -1 before any such call.
     */
    override fun getDownloadId(): Int = downloadStatus

    /**
     * 各種クリックリスナーのセット
     */
    private fun bindViews(v: View) {
        // エピソード名
        val episodeName = v.findTypedView<TextView>(R.id.tv_program_name)
        episodeName?.text = episode.episodeName

        // マイリストボタン
        val favoriteButton = v.findTypedView<TextView>(R.id.year_label)
        if(favoriteButton != null) {
            // A favoriteFlg of 1 means the episode is on the list; any other value shows the
            // not-yet-added icon and text.
            setFavoriteIcon(favoriteButton, episode.favoriteFlg == 1)
            // OnClickListener属性を付与
            favoriteButton.setOnSafeClickShort {
                onFavoriteClick(this, it)
            }
        }
        // フォローアイコン
        val followButton = v.findTypedView<TextView>(R.id.tv_supplement)
        // followFlg is only displayed here and gets no click handler: 1 gives the followed icon
        // and the active text, and other values give the plain follow state.
        followButton?.setDrawableLeft(if(episode.followFlg == 1) R.drawable.followed_checked else R.drawable.timer_icon)
        followButton?.setText(if(episode.followFlg == 1) R.string.texts_follow_active else R.string.texts_follow)
        // レシーバー登録
        downloadManager.addListener(this)
        // ダウンロードアイコン
        val downloadView = v.findChildView(R.id.downloadContainer)
        // Like the favorite button, this uses setOnSafeClickShort; a click leads to
        // checkAccessAndDownload with hasExpired false.
        downloadView?.setOnSafeClickShort {
            onDownloadClick(this, it)
        }
    }

    /**
     * Unregisters the listener that bindViews added. The tracker is fetched again from the
     * activity, the same source the lazy downloadManager used.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val activity = activity as BaseActivity
        val downloadTracker = activity.getAndroidApplication().downloadUtil.getDownloadTracker()
        // レシーバーの削除
        downloadTracker.removeListener(this)
    }

    /**
     * ダウンロードマネージャーの取得
     */
    @JvmName("findDownloadManager")
    private fun getDownloadManager(): DownloadTracker {
        // The cast fails if the fragment is detached or is hosted by another activity type.
        val activity = activity as BaseActivity
        return activity.getAndroidApplication().downloadUtil.getDownloadTracker()
    }

    /**
     * Stores the tracker's initial state, which getDownloadId returns later.
     */
    override fun onInitialState(state: Int) {
        // ダウンロード状態
        downloadStatus = state
    }

    // ダウンロードの変化はこのシートでは扱わない
    override fun onDownloadUpdated(download: Download) {
    }

    /**
     * マイリストオプション押下時の処理
     */
    private fun onFavoriteClick(fragment: EpisodeDetailSheet, view: View) {
        fragment.requestFavoriteChange()
    }

    /**
     * ダウンロードボタン押下時の処理
     */
    private fun onDownloadClick(fragment: EpisodeDetailSheet, view: View) {
        fragment.checkAccessAndDownload()
    }

    /**
     * マイリストのアイコンのセット
     */
    private fun setFavoriteIcon(view: TextView?, flag: Boolean) {
        view?.setDrawableLeft(if (flag) R.drawable.favorite_checked else R.drawable.favorite_bold_icon)
        view?.setText(if (flag) R.string.texts_favorited else R.string.texts_favorite)
    }

    /**
     * マイリストに変更をリクエストする
     */
    private fun requestFavoriteChange() {
        // When logged out, the request is remembered and login opens so that onResume can retry.
        // When logged in, the opposite of the current flag is posted: for example, favoriteFlg 1
        // sends mode delete, and any other value sends regist.
        val activity = getActivity() as BaseActivity
        if (!(this@EpisodeDetailSheet).isLoggedIn()) {
            pendingFavoriteChange = true
            activity.navigator.toLogin(activity)
        } else {
            activity.postMyList.invoke(
                params = PostMyListParam(
                    mode = if (episode.favoriteFlg == 1) "delete" else "regist",
                    episodeId = episode.episodeId
                )
            ) {
                onFavoriteRequested(activity, it)
            }
        }
    }

    /**
     * マイリスト登録リクエストの結果を処理する
     */
    private fun onFavoriteRequested(activity: BaseActivity, result: ResultCallback<PostMyListEntity>) {
        // fold sends a Failure to the error handler and a PostMyListEntity to applyFavoriteResult.
        result.fold(
            {
                onFavoriteError(activity, it)
            },
            {
                applyFavoriteResult(this@EpisodeDetailSheet, it)
            }
        )
    }

    /**
     * マイリスト結果を反映する
     */
    private fun applyFavoriteResult(sheet: EpisodeDetailSheet, entity: PostMyListEntity) {
        // マイリストの変更
        val episode = sheet.episode
        // The flag is toggled locally and the entity itself is not read; for example, 1 becomes 0
        // after a delete. The button is then looked up from the sheet's current view and its icon
        // is redrawn.
        episode.favoriteFlg = if (episode.favoriteFlg == 1) 0 else 1
        // マイリストアイコンの変更
        val favoriteButton = sheet.view?.findTypedView<TextView>(R.id.year_label)
        sheet.setFavoriteIcon(favoriteButton, episode.favoriteFlg == 1)
    }

    /**
     * エピソード有効期限チェック処理
     */
    private fun checkExpiry() {
        // Rebuilds an EpisodeView from the episode and passes the result of hasDownloadedEpisode
        // as hasExpired, so a true result sends checkAccessAndDownload straight to the download
        // menu branch.
        val episodeView = EpisodeView().bindEpisodeDetail(episode)
        val activity = getActivity() as BaseActivity
        // 有効期限チェックも込みでダウンロード処理を呼び出す
        checkAccessAndDownload(episodeView.hasDownloadedEpisode(downloadManager, activity))
    }

    /**
     * マイリスト登録時のエラー処理
     */
    private fun onFavoriteError(activity: BaseActivity, failure: Failure) {
        failure.showError(activity)
    }

    /**
     * エピソードの再生権限チェックを行いつつ、ダウンロード処理を開始する
     * 権限がなければログイン処理に遷移させる
     */
    private fun checkAccessAndDownload(hasExpired: Boolean = false) {
        val activity = getActivity() as BaseActivity
        if (!(this@EpisodeDetailSheet).isLoggedIn()) {
            // ログイン後に再開するためのフラグをセットする
            this.pendingExpiryCheck = true
            // ログイン画面に遷移する
            activity.navigator.toLogin(activity)
        } else {
            val episodeView = EpisodeView().bindEpisodeDetail(episode)
            // applyDownloadState yields the EpisodeView that the else branch hands to the download
            // menu.
            val downloadedState = episodeView.applyDownloadState(activity)
            val downloadText = view?.findTypedView<TextView>(R.id.tv_download)
            // The choice rests on the current text of tv_download. A label other than
            // texts_download, with hasExpired false, starts a new download job; otherwise the open
            // episode dialog is closed and the download menu is shown over the download container.
            if (downloadText?.text != getString(R.string.texts_download) && !hasExpired) {
                // ダウンロードJobの開始
                activity.getAndroidApplication()
                    .downloadUtil
                    .startDownload(
                        context = activity,
                        episode = EpisodeView().bindEpisodeDetail(episode),
                        isDownloadAllowed = true
                    ) {
                        // ダウンロード開始
                        activity.showMessage(getString(R.string.startDownload))
                    }
            } else {
                // 表示中のダイアログを閉じてダウンロードメニューを表示する
                activity.dismissEpisodeMoreActionDialog()
                // Nothing is shown if the view is gone or if onResume has not yet built
                // playerController.
                this.view?.findChildView(R.id.downloadContainer)?.let {
                    playerController?.showBottomSheet(
                        viewGroup = it as ViewGroup,
                        episodeView = downloadedState,
                        downloadTracker = downloadManager,
                        isHomeList = true
                    )
                }
            }
        }
    }

    /**
     * 画面再開時の処理
     * 各々の状況に応じた処理の再開を行う
     */
    override fun onResume() {
        super.onResume()
        // Each pending flag replays its action once after login and is then cleared, so coming
        // back without logging in drops the request.
        if (this.pendingFavoriteChange && (this@EpisodeDetailSheet).isLoggedIn()) {
            // マイリスト変更リクエスト
            this.requestFavoriteChange()
        }
        this.pendingFavoriteChange = false

        // 遷移後の再開処理
        if (this.pendingExpiryCheck && (this@EpisodeDetailSheet).isLoggedIn()) {
            // ログイン後のダウンロード処理の再開
            this.checkExpiry()
        }
        this.pendingExpiryCheck = false
        // The controller is rebuilt on every resume so that the download button reflects the
        // latest state.
        view?.findViewById<ViewGroup>(R.id.downloadContainer)?.let { container ->
            setupPlayer(container)
        }
    }

    /**
     * ダウンロードボタンの更新を止める
     */
    override fun onPause() {
        super.onPause()
        // Stops the controller's refresh while the sheet is paused; setupPlayer builds a new
        // controller on resume.
        playerController?.cancelRefresh()
    }

    /**
     * ダウンロードボタンのコントローラーを作り直す
     * @param container : ダウンロードボタンのコンテナ
     */
    private fun setupPlayer(container: ViewGroup) {
        // The old controller's refresh is cancelled before the controller is replaced, so the
        // discarded one stops updating the container.
        playerController?.cancelRefresh()
        val episodeView = EpisodeView().bindEpisodeDetail(episode)
        val activity = getActivity() as BaseActivity
        val dashboard = episodeView.applyDownloadState(activity)
        playerController = DownloadButtonController(
            downloadTracker = downloadManager,
            container = container,
            episode = dashboard,
            allowAction = true
        )
    }

}
