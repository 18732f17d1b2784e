package app.home.pickup

import androidx.fragment.app.Fragment

/** A home page for a type the app does not know: shows nothing. */
class EmptyFragment : Fragment()
