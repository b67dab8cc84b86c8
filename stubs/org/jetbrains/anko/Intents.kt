// Stand-in for Anko's intent helpers (org.jetbrains.anko, JetBrains' Kotlin helpers for Android),
// which no registry here serves. Written from this app's calls: startActivity<T>(pairs) on a
// Context or a Fragment starts screen T with the pairs as intent extras.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
