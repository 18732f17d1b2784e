package jp.co.fendevo.webapi.v4.features.detail

import androidx.activity.trackPipAnimationHintView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import download.DownloadEntry
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.showLineupEpisodes
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetailEntity
import jp.co.fendevo.webapi.v4.core.model.EpisodeListEntity
import jp.co.fendevo.webapi.v4.core.model.PostMyListEntity
import jp.co.fendevo.webapi.v4.features.TopListActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.FunctionAdapter

class EpisodeDetailsFragment() {
    /**
     * Each of these forwards to one fragment method and holds a strong reference to the fragment
     * for as long as it is kept.
     */
    private class UpdatePostMyListRef(private val fragment: EpisodeDetailsFragment) : (PostMyListEntity) -> Unit {
        override fun invoke(p0: PostMyListEntity) {
            fragment.updatePostMyList(p0)
        }
    }

    private class ShowRelatedEpisodesRef(private val fragment: EpisodeDetailsFragment) : (EpisodeListEntity) -> Unit {
        override fun invoke(p0: EpisodeListEntity) {
            fragment.showRelatedEpisodes(p0)
        }
    }

    private class ShowLineupEpisodesRef(private val fragment: EpisodeDetailsFragment) : (EpisodeListEntity) -> Unit {
        override fun invoke(p0: EpisodeListEntity) {
            fragment.showLineupEpisodes(p0)
        }
    }

    private class RenderEpisodeDetailRef(private val fragment: EpisodeDetailsFragment) : (EpisodeDetailEntity) -> Unit {
        override fun invoke(p0: EpisodeDetailEntity) {
            fragment.renderEpisodeDetail(p0)
        }
    }

    private class HandleFailureRef(private val fragment: EpisodeDetailsFragment) : (Failure?) -> Unit {
        override fun invoke(p0: Failure?) {
            fragment.handleFailure(p0)
        }
    }

    /**
     * Adapts a function to an [Observer]; two adapters are equal when they wrap equal functions.
     */
    private class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        override fun onChanged(value: T) {
            function(value)
        }

        /**
         * Equality goes by the wrapped function, not the adapter, so a fresh adapter around an
         * equal function matches an observer already registered and can be used to find or remove
         * it.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is Observer<*> && other is FunctionAdapter) {
                getFunctionDelegate() == other.getFunctionDelegate()
            } else {
                false
            }
        }

        /**
         * Hashes the wrapped function so that hash codes agree with equals.
         */
        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }
    }

    /**
     * Orders entries by descending [DownloadEntry.c].
     */
    class DownloadEntryComparator : Comparator<DownloadEntry> {
        override fun compare(a: DownloadEntry, b: DownloadEntry): Int {
            // Arguments are swapped (b before a), so the order is descending: c values 3, 1, 2
            // sort as 3, 2, 1.
            return compareValues(b.c, a.c)
        }
    }

    private class PipHintTask(private val fragment: EpisodeDetailsFragment) {
        suspend operator fun invoke(scope: CoroutineScope) {
            val playerView = fragment.findPipHintView()
            // With no hint view, nothing is tracked and the activity is never looked up.
            if (playerView != null) {
                val activity: TopListActivity = fragment.requireTopListActivity()
                activity.trackPipAnimationHintView(playerView)
            }
        }
    }

    /**
     * Supplies the hosting activity's [ViewModelStore].
     */
    private class ActivityViewModelStoreProducer(private val thisActivityViewModels: Fragment) : Function0<ViewModelStore> {
        override fun invoke(): ViewModelStore {
            // requireActivity throws IllegalStateException if the fragment is not attached, so
            // call this only while it is attached.
            return thisActivityViewModels.requireActivity().viewModelStore
        }
    }

    /**
     * Supplies the hosting activity's default [ViewModelProvider.Factory].
     */
    private class ActivityViewModelFactoryProducer(private val thisActivityViewModels: Fragment) : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory {
            return thisActivityViewModels.requireActivity().defaultViewModelProviderFactory
        }
    }

    /**
     * Supplies [CreationExtras] from the given producer, falling back to the hosting
     * activity's default extras when there is no producer or it returns null.
     */
    private class ActivityExtrasProducer(private val extrasProducer: Function0<CreationExtras?>?, private val thisActivityViewModels: Fragment) : Function0<CreationExtras> {
        override fun invoke(): CreationExtras {
            var extras: CreationExtras? = extrasProducer?.invoke()
            // Covers both a missing producer and one that returns null.
            if (extras == null) {
                extras = thisActivityViewModels.requireActivity().defaultViewModelCreationExtras
            }

            return extras
        }
    }
}
