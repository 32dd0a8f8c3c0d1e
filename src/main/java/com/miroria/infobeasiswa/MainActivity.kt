/*
 * Shows a scrollable list of scholarship news read live from the Firebase path info-beasiswa/web,
 * and sends taps and matching deep links to NewsDetailActivity. onCreate first checks the
 * launching intent: a VIEW link on the site's host starts a one-shot lookup by url that either
 * opens the detail screen or hands the link to HandleLinkWithChrome, and either way finishes this
 * activity. The list is a FirebaseRecyclerAdapter built in onCreate, started in onStart and
 * stopped in onDestroy, so onCreate must run before both. A SwipeRefreshLayout spinner marks
 * loading and is cleared once data arrives.
 */
package com.miroria.infobeasiswa

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.firebase.ui.database.FirebaseRecyclerAdapter
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; onStart, onDestroy and the item-click listener all read it, so nothing
     * may use it before onCreate has built it.
     */
    lateinit var newsAdapter: FirebaseRecyclerAdapter<News, GlobalViewHolder>
    private lateinit var query: Query

    /**
     * Acts only when the intent is ACTION_VIEW and its data string contains the site host;
     * otherwise it returns and the normal list is shown. The lookup is asynchronous, so onCreate
     * keeps building the list while the match is resolved.
     */
    private fun handleDeepLink() {
        val appLinkIntent: Intent = intent
        val appLinkAction = appLinkIntent.action
        val appLinkData = appLinkIntent.data

        if (Intent.ACTION_VIEW == appLinkAction && appLinkData.toString().contains("www.info-beasiswa.id")) {
            // navigate directly to news detail
            val db: FirebaseDatabase = FirebaseDatabase.getInstance()

            // Compares the whole link string with each entry's url child, read once instead of
            // kept live.
            db.reference.child("info-beasiswa").child("web").orderByChild("url").equalTo(appLinkData.toString())
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot?) {
                        // When several entries share the url, only the first child is opened.
                        dataSnapshot?.takeIf { it.exists() }?.also {
                            it.children.first().getValue(News::class.java).also {
                                openNewsDetail(it)
                                finish() // this will end the MainActivity
                                // Because also is inline, this returns from onDataChange itself,
                                // so the fallback below runs only when the snapshot is null or
                                // empty.
                                return
                            }
                        }

                        // no matching news: open the link in the browser instead
                        HandleLinkWithChrome(this@MainActivity, appLinkData)
                        finish() // this will end the MainActivity
                    }

                    override fun onCancelled(error: DatabaseError?) {
                    }

                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView; the list below is still built even when a deep link will
        // finish the activity.
        handleDeepLink()
        setContentView(R.layout.activity_main)

        // Entries under info-beasiswa/web, sorted ascending by their timeMillisMin child.
        query = FirebaseDatabase.getInstance()
            .reference
            .child("info-beasiswa")
            .child("web")
            .orderByChild("timeMillisMin")

        val options = FirebaseRecyclerOptions.Builder<News>()
            .setQuery(query, News::class.java)
            .build()

        val swipeReferesh = findViewById<SwipeRefreshLayout>(R.id.swipe_ref_news)

        // The spinner stays on until the data arrives.
        swipeReferesh.isRefreshing = true

        findViewById<RecyclerView>(R.id.recview_news).layoutManager =
            LinearLayoutManager(this)
        newsAdapter =
            object : FirebaseRecyclerAdapter<News, GlobalViewHolder>(options) {
                // FirebaseUI calls this after the data has loaded and after each later change,
                // which clears the spinner even when no row gets bound.
                override fun onDataChanged() {
                    swipeReferesh.isRefreshing = false
                }

                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): GlobalViewHolder {
                    val view =
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_news, parent, false)
                    return GlobalViewHolder(view)
                }

                override fun onBindViewHolder(holder: GlobalViewHolder, position: Int, model: News) {
                    // A second place the spinner is cleared: as soon as any row is bound.
                    val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_ref_news)
                    if (swipeRefresh.isRefreshing) {
                        swipeRefresh.isRefreshing = false
                    }
                    holder.itemView.findViewById<TextView>(R.id.txt_title).text = model.title
                    holder.itemView.findViewById<TextView>(R.id.txt_date).text = model.date

                    // Initialize Tags
                    val actualTags = arrayListOf(
                        holder.itemView.findViewById<TextView>(R.id.txt_tag1),
                        holder.itemView.findViewById<TextView>(R.id.txt_tag2),
                        holder.itemView.findViewById<TextView>(R.id.txt_tag3)
                    )
                    // Writes the default back into the model object, so later binds of the same
                    // item see it too.
                    if (model.tags.isEmpty()) {
                        model.tags = "Beasiswa"
                    }
                    // Rows are recycled, so tags left visible by an earlier binding must be hidden
                    // first.
                    actualTags.forEach {
                        it.visibility = View.GONE
                    }
                    // Example: tags "A,,B,C" split into A, empty, B, C, and i runs 0 to 3. A fills
                    // tag1, the empty piece leaves tag2 hidden, B fills tag3, and C is dropped
                    // because only three views exist.
                    var count = 0
                    model.tags.split(",").forEach { t ->
                        val i = count++
                        if (i < actualTags.size && t.isNotEmpty()) {
                            actualTags[i].text = t
                            actualTags[i].visibility = View.VISIBLE
                        }
                    }

                    // Picasso loads the image url in the background and sets it on the thumbnail
                    // when it is ready.
                    Picasso.get()
                        .load(model.image)
                        .into(holder.itemView.findViewById<ImageView>(R.id.img_thumb))
                }

            }
        findViewById<RecyclerView>(R.id.recview_news).adapter = newsAdapter
        // Each tap is turned into an adapter position, and the News at that position is opened.
        findViewById<RecyclerView>(R.id.recview_news).addOnItemTouchListener(
            RecyclerItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val news = newsAdapter.getItem(position)
                    openNewsDetail(news)
                }
            })
        )

        findViewById<SwipeRefreshLayout>(R.id.swipe_ref_news).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Nothing is re-queried because the adapter is already live; the spinner is just
                // dismissed after 2000 ms.
                Handler().postDelayed(object : Runnable {
                        override fun run() {
                            val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_ref_news)
                            swipeRefresh.isRefreshing = false
                        }
                    }, 2000)
            }
        })
    }

    /**
     * Sends the News as a Serializable extra under the key "data". It takes null because the
     * deep-link value from getValue is nullable.
     */
    fun openNewsDetail(news: News?) {
        val intentDetailNews = Intent(this, NewsDetailActivity::class.java)
        intentDetailNews.putExtra("data", news)
        startActivity(intentDetailNews)
    }

    /**
     * Listening starts here; this fills the list and later triggers onDataChanged.
     */
    override fun onStart() {
        super.onStart()
        newsAdapter.startListening()
    }

    override fun onDestroy() {
        // Stops the live query before the activity is torn down.
        newsAdapter.stopListening()
        super.onDestroy()
    }
}
