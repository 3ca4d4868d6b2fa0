/*
 * Main screen with a toolbar and a navigation drawer. onCreate inflates the layout, makes the
 * toolbar the action bar, links the drawer to a toolbar toggle and routes navigation selections to
 * this activity. Choosing any navigation item only closes the drawer. Back closes an open drawer
 * before the default back handling runs.
 */
package idv.kuma.app.komica

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import com.google.android.material.navigation.NavigationView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each getter calls findViewById on every access, so these may only be read after
     * setContentView in onCreate.
     */
    private val drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val nav_view: NavigationView get() = findViewById(R.id.nav_view)

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        drawer_layout.closeDrawer(GravityCompat.START)
        // Returning true tells NavigationView the selection was handled, but no item leads
        // anywhere else.
        return true
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        // Brings the toggle icon in line with whether the drawer is currently open.
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }
}
