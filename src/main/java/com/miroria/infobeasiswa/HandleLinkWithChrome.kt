/*
 * Starts a view intent for the link that setPackage limits to the Chrome app alone.
 */
package com.miroria.infobeasiswa

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens the link in Chrome: a chooser would hand it back to this app. */
fun HandleLinkWithChrome(context: Context, link: Uri?) {
    context.startActivity(Intent(Intent.ACTION_VIEW, link).setPackage("com.android.chrome"))
}
