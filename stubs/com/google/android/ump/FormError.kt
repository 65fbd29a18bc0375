// Stand-in for Google User Messaging Platform (ump): FormError (the stand-in never fails).
package com.google.android.ump

class FormError private constructor()
