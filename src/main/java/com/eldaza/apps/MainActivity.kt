/*
 * Shows the ringtones from RingtoneListViewModel in a RecyclerView and answers the adapter's row
 * callbacks. The list's items mix Ringtone rows, native-ad rows and one final footer row. A single
 * MediaPlayer previews one ringtone at a time; its row is marked through setSelectedPosition, and
 * the player is released on completion, on a second tap or in onStop. Opening a ringtone stores
 * its index among the plain ringtones, then passes the ringtone itself to OptionActivity. The
 * drawer toggle handles the home icon.
 */
package com.eldaza.apps

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdFetcher
import app.ads.MediaUtils
import app.ads.RingtonePrefs
import app.menu.MenuFragment
import app.menu2.RingtoneListAdapter
import app.ringtone.download.RingtoneListViewModel
import com.bestappsfree.musicringtonesfreedownload.R
import com.eldaza.apps.data.Ringtone

/**
 * The main screen: the bundled ringtones with a native-ad slot after every AD_INTERVAL of them and
 * the more-apps footer last, a preview of each sound, and MenuFragment as the side menu.
 */
class MainActivity : AppCompatActivity(), MenuFragment.OnFragmentInteractionListener,
    RingtoneListAdapter.RingtoneActionListener {

    companion object {
        /**
         * With 3, an ad row follows every third ringtone. Seven ringtones give r0 r1 r2 ad r3 r4
         * r5 ad r6 and then the footer: ten rows.
         */
        const val AD_INTERVAL = 3
    }

    /**
     * The adapter's rows. They are passed to RingtoneListAdapter and rebuilt in place by
     * showRingtones, which then calls notifyDataSetChanged.
     */
    private val items = ArrayList<Any>()
    /**
     * The ringtones alone, with no ad or footer rows, so indexOf gives a ringtone's place in the
     * observed order.
     */
    private val ringtones = ArrayList<Ringtone>()
    private lateinit var adapter: RingtoneListAdapter
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private var player: MediaPlayer? = null
    /**
     * Adapter position of the row being previewed, or -1 when nothing plays.
     */
    private var playingPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val drawer: DrawerLayout = findViewById(R.id.drawerLayout)
        drawerToggle = ActionBarDrawerToggle(this, drawer, R.string.open_menu, R.string.close_menu)
        drawer.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        drawerToggle.syncState()
        // After recreation the FragmentManager restores the menu fragment by itself, so it is
        // added only on a first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.menuContainer, MenuFragment.FACTORY.newInstance(null, null))
                .commit()
        }

        adapter = RingtoneListAdapter(this, items, this)
        val list: RecyclerView = findViewById(R.id.ringtoneList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // allRingtones may be null; then nothing is observed and the list stays empty. Each
        // emission rebuilds every row.
        ViewModelProvider(this)[RingtoneListViewModel::class.java].allRingtones?.observe(this) { showRingtones(it) }
    }

    override fun onResume() {
        super.onResume()
        // Held for the options screen's back press. A shown one is cleared, so each return here
        // loads the next.
        AdFetcher.companion.loadInterstitial()
    }

    private fun showRingtones(list: List<Ringtone>) {
        ringtones.clear()
        ringtones.addAll(list)
        items.clear()
        list.forEachIndexed { index, ringtone ->
            items.add(ringtone)
            // (index + 1) counts ringtones from one, so ads go after the 3rd, the 6th and so on. A
            // ringtone count that is a multiple of 3 ends with an ad just before the footer.
            if ((index + 1) % AD_INTERVAL == 0) items.add(RingtoneListAdapter.NativeAdItem())
        }
        // The footer is always added, so an empty list still shows one row.
        items.add(RingtoneListAdapter.MoreAppsItem())
        adapter.notifyDataSetChanged()
    }

    /**
     * Plays the row's bundled sound; tapping the playing row again stops it.
     */
    override fun onPlayStopClick(position: Int) {
        val ringtone = adapter.getRingtoneAt(position) ?: return
        // Read before stopPreview, which resets playingPosition to -1.
        val wasPlaying = position == playingPosition
        stopPreview()
        if (wasPlaying) return
        // locationOriginal is a raw resource name; getIdentifier gives 0 when no such resource
        // exists.
        val resId = resources.getIdentifier(ringtone.locationOriginal, "raw", packageName)
        player = MediaPlayer.create(this, resId)?.apply {
            // Releases the player and unmarks the row once the sound ends.
            setOnCompletionListener { stopPreview() }
            start()
        }
        // When create returns null, player stays null and no row is marked.
        if (player != null) {
            playingPosition = position
            adapter.setSelectedPosition(position)
        }
    }

    private fun stopPreview() {
        player?.release()
        player = null
        playingPosition = -1
        adapter.setSelectedPosition(-1)
    }

    override fun onItemClick(position: Int) = openOptions(position)

    override fun onOptionClick(position: Int) = openOptions(position)

    /**
     * OptionActivity falls back to the stored index when it gets no ringtone.
     */
    private fun openOptions(position: Int) {
        val ringtone = adapter.getRingtoneAt(position) ?: return
        // Stores the index among ringtones, not the adapter position. With an ad after every third
        // ringtone, row 4 holds the ringtone at index 3.
        RingtonePrefs.instance.putInt(this, "clickedRingtoneIndex", ringtones.indexOf(ringtone), "settings")
        startActivity(Intent(this, OptionActivity::class.java).putExtra("extraRingtone", ringtone))
    }

    override fun onMoreAppsClick() = MediaUtils.openDeveloperStore(this)

    /**
     * The toggle takes taps on the home icon and opens or closes the drawer; other items fall
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)

    override fun onStop() {
        super.onStop()
        // Ends any preview when the screen stops being visible, which frees the player.
        stopPreview()
    }
}
