/*
 * Shows a login form and, once the server's player API accepts the account, opens LiveActivity
 * with the server, username and password as extras. If a username and password are already stored,
 * onCreate starts the same check without waiting for a tap. A rejected stored account is wiped and
 * the form is enabled again. Both paths run the network call on one background executor and post
 * every view change back with runOnUiThread, skipping it if the activity is finishing or
 * destroyed. Failures are turned into a Spanish message by getFriendlyError, and onDestroy stops
 * any pending work.
 */
package mx.draleren.player

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.Executors
import org.json.JSONException

class MainActivity : AppCompatActivity() {
    /**
     * A single thread, so login tasks run one at a time in the order they were submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Taken from the launching intent's "server" extra, with a built-in fallback. It is lazy so
     * the intent is not read while the activity is being constructed. It is read once, so the
     * login and the extras passed on use the same value.
     */
    private val server by lazy { intent.getStringExtra("server") ?: "http://203.0.113.10:25461" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val user = findViewById<EditText>(R.id.username)
        val pass = findViewById<EditText>(R.id.password)
        val button = findViewById<Button>(R.id.login)
        val progress = findViewById<ProgressBar>(R.id.progress)
        val error = findViewById<TextView>(R.id.error)

        // Either value is null when nothing was saved or when SecurePrefs could not open its
        // store, and that skips the automatic login.
        val savedUser = SecurePrefs.username(this)
        val savedPass = SecurePrefs.password(this)
        if (!savedUser.isNullOrBlank() && !savedPass.isNullOrBlank()) {
            user.setText(savedUser)
            pass.setText(savedPass)
            // Locking the button keeps a manual login from being queued while the automatic check
            // is still running.
            button.isEnabled = false
            progress.visibility = android.view.View.VISIBLE
            error.text = "Conectando con DRALEREN…"
            executor.execute {
                try {
                    val api = XtreamApi(server, savedUser, savedPass)
                    if (api.login()) {
                        // The activity may have closed while the request was in flight. Posting
                        // view updates or starting LiveActivity then would act on a screen that is
                        // already gone.
                        if (isFinishing || isDestroyed) return@execute
                        runOnUiThread {
                            val intent = Intent(this, LiveActivity::class.java)
                            intent.putExtra("server", server)
                            intent.putExtra("username", savedUser)
                            intent.putExtra("password", savedPass)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        // This runs on the background thread before the finishing check, so the
                        // rejected credentials are removed even if the screen has already closed.
                        SecurePrefs.clear(this)
                        if (isFinishing || isDestroyed) return@execute
                        runOnUiThread {
                            button.isEnabled = true
                            progress.visibility = android.view.View.GONE
                            error.text = "La cuenta no está activa o ha vencido. Inicia sesión de nuevo."
                        }
                    }
                } catch (exception: Exception) {
                    if (isFinishing || isDestroyed) return@execute
                    runOnUiThread {
                        button.isEnabled = true
                        progress.visibility = android.view.View.GONE
                        error.text = getFriendlyError(exception)
                    }
                }
            }
        }

        button.setOnClickListener {
            error.text = ""
            // Null text becomes empty and surrounding spaces are dropped. For example, "  ana " is
            // sent as "ana".
            val u = user.text?.toString()?.trim().orEmpty()
            val p = pass.text?.toString()?.trim().orEmpty()

            // Checked before any network work. A field holding only spaces trims to "" and stops
            // here.
            if (u.isBlank() || p.isBlank()) {
                error.text = "Ingresa tu usuario y contraseña."
                return@setOnClickListener
            }

            button.isEnabled = false
            progress.visibility = android.view.View.VISIBLE
            error.text = "Conectando con DRALEREN…"

            executor.execute {
                try {
                    val api = XtreamApi(server, u, p)
                    // login returns false for a well-formed reply whose auth is not "1".
                    // Exceptions from the request or the parsing go to the catch below.
                    if (!api.login()) {
                        if (isFinishing || isDestroyed) return@execute
                        runOnUiThread {
                            button.isEnabled = true
                            progress.visibility = android.view.View.GONE
                            error.text = "Usuario o contraseña incorrectos."
                        }
                        // Without this return, the code would go on to save the pair and open
                        // LiveActivity for a rejected account.
                        return@execute
                    }

                    // The pair is saved only after the server accepts it. The Boolean from save is
                    // ignored, so login continues even when the store is unavailable.
                    SecurePrefs.save(this, u, p)
                    if (isFinishing || isDestroyed) return@execute
                    runOnUiThread {
                        val intent = Intent(this, LiveActivity::class.java)
                        intent.putExtra("server", server)
                        intent.putExtra("username", u)
                        intent.putExtra("password", p)
                        startActivity(intent)
                        finish()
                    }
                } catch (exception: Exception) {
                    if (isFinishing || isDestroyed) return@execute
                    runOnUiThread {
                        button.isEnabled = true
                        progress.visibility = android.view.View.GONE
                        error.text = getFriendlyError(exception)
                    }
                }
            }
        }
    }

    /**
     * Picks the message from the innermost cause, so a timeout wrapped in another exception still
     * produces the timeout text. Checks run top to bottom, so a specific subclass wins over the
     * message test for IOException.
     */
    private fun getFriendlyError(exception: Exception): String {
        // Walk the cause chain down to the innermost throwable
        val root: Throwable = generateSequence<Throwable>(exception) { it.cause }.lastOrNull() ?: exception
        return when {
            root is SocketTimeoutException -> {
                "El servidor tardó demasiado en responder. Verifica el servidor e inténtalo de nuevo."
            }
            root is ConnectException -> {
                "No se pudo abrir conexión con el servidor DRALEREN. Verifica la IP, el puerto y el firewall."
            }
            root is UnknownHostException -> {
                "No se pudo encontrar el servidor. Verifica la dirección del servicio."
            }
            // A request blocked by Android's cleartext rule arrives as an IOException, and only
            // its message mentions cleartext, so the match is done on the text.
            root is IOException && root.message.orEmpty().contains("Cleartext", ignoreCase = true) -> {
                "La conexión HTTP fue bloqueada por Android. Revisa la configuración de red."
            }
            exception is JSONException -> {
                "El servidor respondió con un formato inesperado. Verifica la URL de la API."
            }
            else -> {
                "Error de conexión o respuesta del servidor. Verifica el servicio e inténtalo más tarde."
            }
        }
    }

    override fun onDestroy() {
        // shutdownNow interrupts a running request and drops queued ones. A task that still
        // finishes afterwards is caught by the isFinishing/isDestroyed checks.
        executor.shutdownNow()
        super.onDestroy()
    }
}
