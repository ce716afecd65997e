/*
 * Loads categories and streams on a background thread, then shows the categories as a grid of
 * folders. Choosing a folder filters the loaded streams, stores them in ChannelListActivity's
 * shared field and opens that screen with the title, server and credentials. Without complete
 * credentials in the intent, the screen closes before anything loads.
 */
package mx.draleren.player

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Executors

class LiveActivity : AppCompatActivity() {
 private lateinit var api: XtreamApi; private lateinit var recycler: RecyclerView; private lateinit var status: TextView
 /**
  * One worker thread runs load, and showFolders reads the lists it fills only after load posts to
  * the UI thread.
  */
 private val executor = Executors.newSingleThreadExecutor(); private var all: List<Channel> = emptyList(); private var categories: List<Category> = emptyList()
 override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_live)
val server=intent.getStringExtra("server"); val username=intent.getStringExtra("username"); val password=intent.getStringExtra("password")
if(server.isNullOrBlank()||username.isNullOrBlank()||password.isNullOrBlank()) { Toast.makeText(this,"Sesión no disponible. Inicia sesión de nuevo.",Toast.LENGTH_LONG).show(); finish(); return }
api=XtreamApi(server,username,password)
status=findViewById(R.id.status); recycler=findViewById(R.id.channels); load() }
 private fun load(){status.text="Loading categories…"; executor.execute{try{
// A synthetic entry with id "0" goes first to stand for every channel, and showFolders leaves it
// out of the count, so 12 fetched categories read as "12 categories".
categories=listOf(Category("0","All Channels"))+api.categories()
all=api.streams()
if(!isFinishing&&!isDestroyed)runOnUiThread{showFolders()}
}catch(e:Exception){if(!isFinishing&&!isDestroyed)runOnUiThread{status.text=e.message?:"Unable to load Live TV."}}}}
 private fun showFolders(){status.text="${categories.size-1} categories"
val adapter=FolderAdapter(categories){c->val selected=if(c.id=="0") all else all.filter{it.categoryId==c.id}
// This is set before startActivity because the list screen reads it in onCreate.
ChannelListActivity.channels=selected
startActivity(Intent(this,ChannelListActivity::class.java).putExtra("title",c.name).putExtra("server",api.server).putExtra("username",intent.getStringExtra("username")).putExtra("password",intent.getStringExtra("password")))}
recycler.layoutManager=GridLayoutManager(this,if(resources.configuration.screenWidthDp>=900)5 else if(resources.configuration.screenWidthDp>=600)4 else 2); recycler.adapter=adapter}
 override fun onDestroy() { executor.shutdownNow(); super.onDestroy() }
}
