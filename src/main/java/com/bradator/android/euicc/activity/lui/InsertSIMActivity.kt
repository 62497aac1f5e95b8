/*
 * Shows a static screen inflated from its view binding. It is opened from the help screen's insert
 * SIM link and has no actions of its own.
 */
package com.bradator.android.euicc.activity.lui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bradator.android.euicc.databinding.ActivityInsertSimBinding

class InsertSIMActivity : AppCompatActivity() {
    private lateinit var binding: ActivityInsertSimBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInsertSimBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
