package gardenor

import gardenor.ui.home.HomeActivity
import gardenor.ui.register.GenerateMasterPasswordActivity
import gardenor.ui.welcome.WelcomeOnBoardActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun newUserIsAskedForAMasterPassword() {
        val home = login("nora")
        assertTrue(home is HomeActivity)
        assertTrue(followNext() is GenerateMasterPasswordActivity)
    }

    @Test
    fun userWithKeyStoreSeesDashboardThenOnboarding() {
        val home = login(withKeyStore("kim"))
        assertTrue(home is HomeActivity)
        assertTrue(screenText(home).contains("Dashboard"))
        screenshot(home, "home")
        assertTrue(followNext() is WelcomeOnBoardActivity)
    }
}
