package com.belrator.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.core.content.FileProvider
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.belrator.app.dashboard.UserRole
import com.belrator.stubs.Backend
import com.belrator.stubs.GoogleAccountChooser
import com.belrator.stubs.StandIns
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.rules.ExternalResource

/** Robolectric screen on which a whole entry or code form is laid out at once. */
const val TALL_SCREEN = "w400dp-h2000dp"

/** Put before the compose rule (order = 0): empty cloud, no Google account chosen, one platform owner. */
class CloudRule : ExternalResource() {
    override fun before() {
        System.clearProperty(GoogleAccountChooser.EMAIL_SETTING)
        System.setProperty(Backend.OWNERS_SETTING, OWNER_EMAIL)
        StandIns.reset()
        // FileProvider keeps each authority's folders for good, but every Robolectric test has
        // folders of its own: forget those of the test before.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    companion object {
        const val OWNER_EMAIL = "dueno@plataforma.example"
    }
}

/** Seeds the cloud through the backend, as the owner or a member would from their phones. */
object CloudTestKit {
    const val PASSWORD = "clave1234"

    /** The owner creates a company; the CEO's one-time code. */
    fun createCompany(name: String = "Expreso Norte", ceoFirst: String = "Ana", ceoLast: String = "Paz"): String =
        asGoogle(CloudRule.OWNER_EMAIL) {
            Backend.call("soyElDueno", emptyMap<String, Any>())
            FirebaseAuth.getInstance().currentUser!!.getIdToken(true)
            Backend.call("crearEmpresa", mapOf("nombre" to name, "ceoNombre" to ceoFirst, "ceoApellido" to ceoLast)) as Map<*, *>
        }["codigo"] as String

    /** A company whose CEO redeemed the code as [ceoUser]; with [role] other than OWNER, the CEO also made that account as [user]. */
    fun member(role: UserRole, user: String = "ana", ceoUser: String = "ana"): String {
        redeem(createCompany(), ceoUser)
        if (role == UserRole.OWNER) return ceoUser
        FirebaseAuth.getInstance().signInWithEmailAndPassword("$ceoUser@cuentas.nubeviaje.example", PASSWORD)
        val code = (Backend.call("crearCuenta", mapOf("nombre" to "Bea", "apellido" to "Sol", "telefono" to "", "rol" to role.name)) as Map<*, *>)["codigo"] as String
        FirebaseAuth.getInstance().signOut()
        redeem(code, user)
        return user
    }

    fun redeem(code: String, user: String) {
        Backend.call("canjearCodigo", mapOf("codigo" to code, "forma" to "clave", "usuario" to user, "clave" to PASSWORD))
    }

    private fun <T> asGoogle(email: String, block: () -> T): T {
        System.setProperty(GoogleAccountChooser.EMAIL_SETTING, email)
        val token = GoogleAccountChooser.pick(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
        try {
            return block()
        } finally {
            FirebaseAuth.getInstance().signOut()
            System.clearProperty(GoogleAccountChooser.EMAIL_SETTING)
        }
    }
}

/** From the entry screen, signs in with user name and password. */
fun ComposeTestRule.signIn(user: String, password: String = CloudTestKit.PASSWORD) {
    onNodeWithText("Usuario").performTextInput(user)
    onNodeWithText("Contraseña").performTextInput(password)
    onNodeWithText("Entrar").performClick()
    waitForIdle()
}
