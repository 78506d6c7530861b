package com.lorleto.forte

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lorleto.forte.ui.ForteRoot
import com.lorleto.forte.ui.ForteTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Transparent navigation bar so the app surface shows behind it.
        // Must run before super.onCreate.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(0xFF0A0A0E.toInt()),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        // API 29+: disable the enforced navigation bar contrast scrim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) window.isNavigationBarContrastEnforced = false
        super.onCreate(savedInstanceState)
        // Android 13+: playback notification needs the runtime POST_NOTIFICATIONS grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
        ) {
            // Below API 33 no request is made. While the grant is missing, this asks again on
            // every creation, including after rotation; 1001 is the request code passed back to
            // the permission result callback.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        }
        setContent { ForteTheme { ForteRoot() } }
    }
}
