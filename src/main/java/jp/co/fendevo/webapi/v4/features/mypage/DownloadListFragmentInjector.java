/*
 * Sets a DownloadListFragment's downloadListAdapter field to the given adapter, replacing any
 * earlier one.
 */
package jp.co.fendevo.webapi.v4.features.mypage;

public abstract class DownloadListFragmentInjector {
    public static void injectPresenter(DownloadListFragment instance, EpisodeListAdapter2 adapter) {
        instance.downloadListAdapter = adapter;
    }
}
