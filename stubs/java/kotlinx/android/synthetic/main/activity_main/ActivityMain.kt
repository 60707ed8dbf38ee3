// A stand-in for the Kotlin Android Extensions synthetic view accessors of layout activity_main,
// because that compiler plugin no longer exists: each accessor looks its view up by id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.ui.MarqueeView

val Activity.app_bar_toolbar: Toolbar get() = findViewById<Toolbar>(R.id.app_bar_toolbar)!!
val Activity.acrivity_drawer_layout: DrawerLayout get() = findViewById<DrawerLayout>(R.id.acrivity_drawer_layout)!!
val Activity.acrivity_nav_view: NavigationView get() = findViewById<NavigationView>(R.id.acrivity_nav_view)!!
val Activity.quick_create_btn: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.quick_create_btn)!!
val Activity.running_line: MarqueeView get() = findViewById<MarqueeView>(R.id.running_line)!!
val Activity.marquee_text_view: TextView get() = findViewById<TextView>(R.id.marquee_text_view)!!
val Activity.recycler_view: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_view)!!
val Activity.empty_label: LinearLayout get() = findViewById<LinearLayout>(R.id.empty_label)!!
