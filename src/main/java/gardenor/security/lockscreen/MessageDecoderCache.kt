/*
 * Holds at most one MessageDecoder in memory, and only while the master key mode allows caching
 * the private key; otherwise every set stores null. clear is simply set(null).
 */
package gardenor.security.lockscreen

import gardenor.security.MessageDecoder
import gardenor.settings.UserSettings
import gardenor.utils.Provider
import gardenor.utils.Store
import gardenor.utils.getValue

class MessageDecoderCache(
  masterKeyMode: Provider<UserSettings.MasterKeyMode>
) : Store<MessageDecoder?> {

  private var decoder: MessageDecoder? = null
  private val mode by masterKeyMode

  override fun set(item: MessageDecoder?) {
    this.decoder = if (!mode.usePrivateKeyInCache) null else item
  }

  fun clear() {
    set(null)
  }

  override fun get(): MessageDecoder? = decoder

}
