/*
 * This is a shared step every BaseActivity runs after setContentView.
 */
package base

import androidx.appcompat.widget.Toolbar
import com.obteria.kplus.R

/**
 * Sets up a screen's views once its layout is set: its toolbar, when it has one, is the action bar.
 * (An extension, so that screens with a setupViews of their own keep theirs.)
 */
fun BaseActivity.setupViews() {
    // With no view of that id, findViewById gives null and the action bar is left unset.
    findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
}
