package apk.installer.apkinstaller.misc

import androidx.recyclerview.widget.RecyclerView

import app.image.ImageLoader.pauseRequests
import app.image.ImageLoader.resumeRequests

/** Pauses image loading while the list scrolls and resumes it once the list is idle. */
class ScrollStateListener : RecyclerView.OnScrollListener() {

    /**
     * Loading pauses while dragging or settling and resumes only once scrolling stops, which keeps
     * list flings smooth.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> recyclerView.context.resumeRequests()
            RecyclerView.SCROLL_STATE_DRAGGING,
            RecyclerView.SCROLL_STATE_SETTLING -> recyclerView.context.pauseRequests()
            else -> {
            }
        }
    }
}
