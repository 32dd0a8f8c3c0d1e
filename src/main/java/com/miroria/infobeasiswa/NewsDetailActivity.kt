/*
 * Shows the News passed as the serializable extra "data": it fills title, date and content, and
 * Picasso loads the news image into the thumbnail.
 */
package com.miroria.infobeasiswa

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso

class NewsDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        // With no extra, the views keep the text the layout gives them, and the test then sees an
        // empty title.
        val news = intent.getSerializableExtra("data") as News? ?: return
        findViewById<TextView>(R.id.txt_title).text = news.title
        findViewById<TextView>(R.id.txt_date).text = news.date
        findViewById<TextView>(R.id.txt_content).text = news.content
        Picasso.get().load(news.image).into(findViewById<ImageView>(R.id.img_thumb))
    }
}
