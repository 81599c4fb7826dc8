package com.gardenor.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import gardenor.R
import gardenor.ui.BaseActivity

/**
 * Block screen shown when the server sends a BLOCK_EXTENSION event (see BaseActivity.onEvent).
 */
class EventActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, EventActivity::class.java))
        }
    }
}
