/*
 * Shows a translated title and builds one button per removable device in code into the layout's
 * list; a click hands that device's id to the parent fragment manager's result listener.
 */
package device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.DeviceList
import com.obteria.kplus.R

/**
 * The account has no free device place: one button per removable device; the picked device's id
 * goes to the activity as the fragment result "req_remove_device" ("result_key").
 */
class RemoveDeviceFragment(private val devices: DeviceList) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tvapi_remove_device_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val translator = ExApplication.component.translator()
        view.findViewById<TextView>(R.id.remove_device_title).text = translator.translate("sg.ui.devices.max.reached")
        val list = view.findViewById<LinearLayout>(R.id.devices_list)
        // Devices not marked removable get no button; if none is removable the list stays empty
        // and only the title shows.
        devices.devices.filter { it.removable }.forEach { device ->
            list.addView(Button(requireContext()).apply {
                text = device.name
                setOnClickListener {
                    // Each click sets the result again, so a listener for this key on the same
                    // manager gets the latest pick; nothing here closes the fragment.
                    parentFragmentManager.setFragmentResult("req_remove_device", bundleOf("result_key" to device.id))
                }
            })
        }
    }
}
