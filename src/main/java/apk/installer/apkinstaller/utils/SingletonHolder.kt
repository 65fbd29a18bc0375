/*
 * Builds one instance lazily from a creator function on the first getInstance call and returns
 * that same instance afterwards, ignoring later arguments. It uses double-checked locking on a
 * volatile field.
 */
package apk.installer.apkinstaller.utils

@Suppress("MemberVisibilityCanBePrivate")
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
  private var creator: ((A) -> T)? = creator
  @Volatile
  private var cachedValue: T? = null

  fun getInstance(args: A): T {
    // The fast path reads the volatile field once without taking the lock.
    val cachedValue = this.cachedValue
    if (cachedValue != null) {
      return cachedValue
    }

    return synchronized(this) {
      val mCachedValue = this.cachedValue
      if (mCachedValue != null) {
        mCachedValue
      } else {
        val mCreator = creator!!
        val value = mCreator(args)
        this.cachedValue = value
        // Dropping the creator after success lets the references it captured be released. If the
        // creator throws, nothing is cached and the creator stays for a retry.
        this.creator = null
        value
      }
    }
  }
}
