/*
 * Sets a MyListFragment's listAdapter field directly, replacing any earlier value.
 */
package jp.co.fendevo.webapi.v4.features.mypage;

public abstract class MyListFragmentInjector {
    public static void injectPresenter(MyListFragment instance, EpisodeListAdapter adapter) {
        instance.listAdapter = adapter;
    }
}
