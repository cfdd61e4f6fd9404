/*
 * Broadcasts GoPlayEvent values across the process: senders emit into one shared flow, and each
 * observer collects it and passes every event to its listener. sendEvent emits from a new
 * main-dispatcher coroutine, while trySendEvent emits at once without suspending. Nothing is
 * replayed, so an observer sees only events emitted after its collection starts.
 */
package vn.telvazo.gamesdk.eventObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object EventBusManager {
    /**
     * The one extra buffer slot lets an emission complete while collectors are busy; with no
     * collectors, emitted events are simply discarded.
     */
    private val _events = MutableSharedFlow<GoPlayEvent>(extraBufferCapacity = 1)
    val events: SharedFlow<GoPlayEvent> = _events.asSharedFlow()
    
    @JvmStatic
    @JvmOverloads
    fun observerGoPlayEvent(
        thiz: Any,
        listener: EventBusListener = EventBusListener {
            println("Default event: $it")
        }, isRunOnThreadMain: Boolean = false
    ) {
        val dispatcher = if (isRunOnThreadMain) {
            Dispatchers.Main
        } else {
            Dispatchers.IO
        }
        when (thiz) {
            is AppCompatActivity -> {
                thiz.lifecycleScope.launch {
                    // Runs the listener on the chosen dispatcher until the activity's
                    // lifecycleScope is cancelled on destroy.
                    thiz.lifecycleScope.launch(dispatcher) {
                        events.collect { listener.onEventFire(it) }
                    }
                }
            }
            
            is Fragment -> {
                // viewLifecycleOwner throws if the fragment's view is not yet created, so call
                // this from onViewCreated or later.
                val fragmentLifecycle = thiz.viewLifecycleOwner
                fragmentLifecycle.lifecycleScope.launch {
                    // Collection is cancelled below STARTED and restarts on return, so events sent
                    // while stopped are missed.
                    thiz.viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        println("GoPlaySDK::EventBusManager::Fragment This runs only when Fragment is started!")
                        // Chạy coroutine collect chỉ khi Fragment đang Started
                        events.collect {
                            listener.onEventFire(it)
                        }
                    }
                }
            }
            
            else -> {
                CoroutineScope(dispatcher).launch {
                    events.collect {
                        listener.onEventFire(it)
                    }
                }
            }
        }
        
    }
    
    @JvmStatic
    fun sendEvent(event: GoPlayEvent) {
        CoroutineScope(Dispatchers.Main).launch {
            _events.emit(event)
        }
    }
    
    @JvmStatic
    fun trySendEvent(event: GoPlayEvent){
        // Returns false and drops the event when the slot is full and a collector lags; the result
        // is ignored.
        _events.tryEmit(event)
    }
}
