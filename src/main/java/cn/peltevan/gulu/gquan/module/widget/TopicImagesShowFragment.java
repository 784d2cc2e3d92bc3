/*
 * Deprecated fragment that only extends BaseFragment and declares nothing itself.
 */
package cn.peltevan.gulu.gquan.module.widget;

import cn.peltevan.gulu.gquan.BaseFragment;

@Deprecated
public class TopicImagesShowFragment extends BaseFragment {

}
