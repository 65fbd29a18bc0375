package compat

import androidx.appcompat.app.AppCompatActivity

/**
 * Plain base of the app's AppCompat activities.
 */
open class CompatActivity : AppCompatActivity()
