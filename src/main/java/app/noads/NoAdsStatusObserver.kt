package app.noads

import com.welbeto.songnote.ui.noAdsVersion.NoAdsVersionActivity
import io.reactivex.functions.Consumer

/**
 * Shows each purchase state on the no-ads screen.
 */
class NoAdsStatusObserver(private val activity: NoAdsVersionActivity) : Consumer<NoAdsVersionActivity.ViewState> {
    /**
     * Each state is passed on unchanged; the screen decides how to show it.
     */
    override fun accept(state: NoAdsVersionActivity.ViewState) = activity.showState(state)
}
