/*
 * Runs fingerprint authentication around a javax.crypto cipher and, on success, finishes
 * decrypting input with the authenticated cipher. start begins listening and stop cancels it. Each
 * outcome reaches the single callback as a Result: decrypted bytes, or a failure flagged
 * recoverable or not.
 */
package gardenor.security

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import java.security.GeneralSecurityException
import gardenor.utils.logWarningMessage

/**
 *	Decrypts data using fingerprint authentication.
 */
internal class FingerprintCipher(
	private val fingerprintManager: FingerprintManagerCompat,
	private val cipher: javax.crypto.Cipher,
	private val input: ByteArray,
	private val inputOffset: Int = 0,
	private val callback: (Result<ByteArray>) -> Unit
) : FingerprintManagerCompat.AuthenticationCallback(), FingerprintScanner {

	private var listening = false
	private var cancellationSignal: CancellationSignal? = null
	private var retriesLeft = 5

	override fun onAuthenticationFailed() {
		callback(Result.failure(UnknownFingerprintException()))
	}

	override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
		callback(Result.failure(FingerprintException(helpString.toString(), true)))
	}

	/**
	 * This does nothing while a cancellation signal is held, so stop must run before a restart,
	 * even after an outcome.
	 */
	override fun start() {
		if (cancellationSignal == null) {
			listening = true
			retriesLeft = 5
			authenticate(cipher)
		}
	}

	override fun stop() {
		// Clearing listening before cancelling makes onAuthenticationError ignore errors delivered
		// after stopping.
		listening = false
		try {
			cancellationSignal?.cancel()
		} catch (t: Throwable) {
			logWarningMessage("error cancelling fingerprint", t)
		}
		cancellationSignal = null
	}

	override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
		if (!listening) {
			return
		}

		// 5 is FINGERPRINT_ERROR_CANCELED: retry while retries are left
		if (errorCode == 5 && retriesLeft-- > 0) {
			authenticate(cipher)
			return
		}

		callback(Result.failure(FingerprintException(errString.toString(), false)))
	}

	override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
		val resultData = try {
			val cipher = result.cryptoObject.cipher!!
			// Decrypts from inputOffset to the end: a 48-byte input with offset 16 gives doFinal
			// 32 bytes.
			val decrypted = cipher.doFinal(input, inputOffset, input.size - inputOffset)
			Result.success(decrypted)
		} catch (e: GeneralSecurityException) {
			Result.failure(e)
		}

		callback(resultData)
	}

	private fun authenticate(cipher: javax.crypto.Cipher) {
		val cs = CancellationSignal()
		fingerprintManager.authenticate(FingerprintManagerCompat.CryptoObject(cipher), 0, cs, this, null)
		cancellationSignal = cs
	}
}
