/*
 * Pops the fragment manager's back stack, or does nothing when there is no manager.
 */
package jp.co.fendevo.webapi.v4.core.extension

import app.ui.BaseFragment

fun BaseFragment.popFragmentBackStack() = fragmentManager?.popBackStack()
