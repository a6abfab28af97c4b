package activity

import androidx.appcompat.app.AppCompatActivity

/** A screen with no app chrome of its own (no toolbar, no session handling). */
open class PlainActivity : AppCompatActivity()
