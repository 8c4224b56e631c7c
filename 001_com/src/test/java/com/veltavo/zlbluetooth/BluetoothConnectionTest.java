/*
 * Robolectric tests that drive the receipt and label modules the way a page would. A Host helper
 * provides the page, the shadowed Bluetooth adapter with one printer, and the callbacks; answer(n)
 * reads the nth reply in the order the calls were made. The tests cover the connection dialog,
 * reconnecting from a saved address, closing, broadcasts and state queries. They check that the
 * two modules keep separate saved addresses ("BTAddress" and "BTAddress2") and separate printers
 * in the MyBluetooth registry. Tests that go through the dialog idle the main looper before
 * finding its views, so the dialog has been created by then.
 */
package com.veltavo.zlbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotia.BluetoothPrinter;
import com.meltatia.myuniplugin.MyUniPluginAppHookProxy;
import com.veltavo.shandepay.ShanDePayModule;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule2;
import com.veltavo.zlbluetooth.utils.SpUtil;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import uni.UNIZLSJZS.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {
    private Host host;
    /**
     * This is the module registered under "MyUniPlugin", used for receipts.
     */
    private ZLBluetoothModule receipts;
    /**
     * This is the module registered under "MyUniPlugin-TagPrint", used for labels.
     */
    private ZLBluetoothModule2 labels;

    @Before
    public void setUp() throws Exception {
        // A fresh Host for each test, so saved preferences and adapter state do not carry over
        // between tests.
        host = new Host();
        receipts = host.module("MyUniPlugin");
        labels = host.module("MyUniPlugin-TagPrint");
    }

    @Test
    public void eachModuleSetsChecksAndClosesItsOwnPrinter() throws Exception {
        // Both modules connect to the same device. Each keeps its own saved address, and each
        // reply is counted separately through answer(n).
        host.phoneWithPrinter();
        receipts.BTsetting(host.callback());
        host.tapPrinter();
        assertEquals("连接成功", host.answer(1).getString("msg"));
        labels.BTsetting(host.callback());
        host.tapPrinter();
        assertEquals(200, host.answer(2).getIntValue("code"));
        assertEquals(Host.PRINTER, SpUtil.getString(host.page, "BTAddress", ""));
        assertEquals(Host.PRINTER, SpUtil.getString(host.page, "BTAddress2", ""));

        labels.getBTState(host.callback());
        assertTrue(host.answer(3).getBooleanValue("state"));
        labels.closeBT(host.callback());
        assertEquals("已断开", host.answer(4).getString("msg"));
        labels.getBTState(host.callback());
        assertFalse(host.answer(5).getBooleanValue("state"));
        // The second closeBT finds no label printer left and answers the prompt to set up
        // Bluetooth first.
        labels.closeBT(host.callback());
        assertEquals("请先设置蓝牙", host.answer(6).getString("msg"));
    }

    @Test
    public void closingTheDialogWithoutConnectingAnswers401AndForgetsTheAddress() throws Exception {
        host.phoneWithPrinter();
        // An address saved beforehand makes it visible that closing the dialog clears it back to
        // the empty default.
        SpUtil.putString(host.page, "BTAddress", Host.PRINTER);
        receipts.BTsetting(host.callback());
        shadowOf(Looper.getMainLooper()).idle();
        MyBluetooth.getInstance().getMyDialog().getView().findViewById(R.id.close).performClick();

        assertEquals(401, host.answer(1).getIntValue("code"));
        assertEquals("", SpUtil.getString(host.page, "BTAddress", ""));
    }

    @Test
    public void theDisconnectButtonClosesTheModulesPrinter() throws Exception {
        host.phoneWithPrinter();
        receipts.BTsetting(host.callback());
        // The first reply is read before the printer is looked up in the registry.
        host.tapPrinter();
        host.answer(1);
        BluetoothPrinter printer = MyBluetooth.getInstance().getPrinterByType("小票");
        assertTrue(printer.isConnected());

        receipts.BTsetting(host.callback());
        shadowOf(Looper.getMainLooper()).idle();
        // The item_over button closes the existing connection. The module answers 401 and removes
        // its registry entry.
        MyBluetooth.getInstance().getMyDialog().getView().findViewById(R.id.item_over).performClick();
        assertEquals(401, host.answer(2).getIntValue("code"));
        assertFalse(printer.isConnected());
        assertNull(MyBluetooth.getInstance().getPrinterByType("小票"));
    }

    @Test
    public void withNoBondedPrinterTheDialogShowsTheHintUntilARefreshFindsOneAndATapWithBluetoothOffStartsNothing() throws Exception {
        BluetoothDevice device = host.phoneWithPrinter();
        // With no bonded devices, the dialog shows the pairing hint and hides the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        labels.BTsetting(host.callback());
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = MyBluetooth.getInstance().getMyDialog().getView();
        TextView hint = dialog.findViewById(R.id.hintText);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(hint.getText().toString().contains("已配对设备 去配对"));
        assertEquals(View.GONE, dialog.findViewById(R.id.deviceRL).getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // The item_getdevice button reloads the bonded devices and shows the list again with one
        // row.
        dialog.findViewById(R.id.item_getdevice).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.deviceRL).getVisibility());
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.item_list)).getAdapter().getItemCount());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.tapPrinter();
        // FLAG_NOT_TOUCHABLE is what the assertion watches. With Bluetooth off, tapping the
        // printer must leave the window touchable.
        assertEquals(0, host.page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void reconnectingNeedsASavedAddressOfABondedPrinterAndNoConnectedPrinter() throws Exception {
        host.phoneWithPrinter();
        // Nothing is saved yet, so the reconnect answers with the setup prompt.
        receipts.afreshConBT(host.callback());
        assertEquals("请设置蓝牙", host.answer(1).getString("msg"));
        SpUtil.putString(host.page, "BTAddress", "00:11:22:33:44:66");
        // The saved address belongs to no bonded device here, so it is treated the same as no
        // address.
        receipts.afreshConBT(host.callback());
        assertEquals("请设置蓝牙", host.answer(2).getString("msg"));
        // The label module reads only "BTAddress2", so it is checked on its own with the same
        // unknown address.
        SpUtil.putString(host.page, "BTAddress2", "00:11:22:33:44:66");
        labels.afreshConBT(host.callback());
        assertEquals("请设置蓝牙", host.answer(3).getString("msg"));

        SpUtil.putString(host.page, "BTAddress", Host.PRINTER);
        receipts.afreshConBT(host.callback());
        assertEquals(200, host.answer(4).getIntValue("code"));
        receipts.getBTState(host.callback());
        assertTrue(host.answer(5).getBooleanValue("state"));
        // A reconnect while the printer is connected is refused rather than opening a second link.
        receipts.afreshConBT(host.callback());
        assertEquals("已有设备连接", host.answer(6).getString("msg"));
    }

    @Test
    public void aConnectThatFailsAnswersTimeout() throws Exception {
        BluetoothDevice device = host.phoneWithPrinter();
        // With a socket of this device already closed, the test expects the module's connect to
        // fail, answer the timeout message and register no label printer.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        SpUtil.putString(host.page, "BTAddress2", Host.PRINTER);
        labels.afreshConBT(host.callback());

        assertEquals("连接超时", host.answer(1).getString("msg"));
        assertNull(MyBluetooth.getInstance().getPrinterByType("标签"));
    }

    @Test
    public void withoutPermissionOrWithBluetoothOffTheModulesAnswer401() throws Exception {
        // Before phoneWithPrinter the permission check fails, so this first reply is the
        // permission failure.
        receipts.BTsetting(host.callback());
        assertEquals("获取权限失败", host.answer(1).getString("msg"));

        host.phoneWithPrinter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        labels.afreshConBT(host.callback());
        assertEquals("请打开蓝牙", host.answer(2).getString("msg"));
    }

    @Test
    public void printlnShowsAToast() {
        labels.println("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDialogsTestPrintReachesTheConnectedPrinter() throws Exception {
        host.phoneWithPrinter();
        receipts.BTsetting(host.callback());
        host.tapPrinter();
        host.answer(1);
        // The first printed() result is discarded. The assertion only needs the text to appear in
        // the next output, decoded as GBK.
        host.printed();

        MyBluetooth.getInstance().getMyDialog().printTest("测试");
        assertTrue(new String(host.printed(), Charset.forName("GBK")).contains("测试\n"));
    }

    @Test
    public void theReceiverToastsBondChangesAndForgetsADisconnectedPrinter() throws Exception {
        BluetoothDevice device = host.phoneWithPrinter();
        // The device is marked bonded before the broadcast, so the bond-change receiver shows the
        // pairing success toast.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        host.page.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("配对成功", ShadowToast.getTextOfLatestToast());

        BluetoothPrinter printer = host.connectedPrinter(device);
        MyBluetooth.getInstance().putPrinter("小票", printer);

        // An ACL disconnect for the registered device makes the receiver close that printer and
        // drop it from the registry.
        host.page.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(MyBluetooth.getInstance().getPrinterByType("小票"));
        assertFalse(printer.isConnected());
    }

    @Test
    public void theOlderHookRegistersTheReceiptModule() throws Exception {
        // The name is first bound to another module class. The assertion then shows that the
        // hook's own registration is the one that holds.
        UniSDKEngine.registerModule("MyUniPlugin", ShanDePayModule.class);
        new MyUniPluginAppHookProxy().onCreate(host.page.getApplication());
        assertTrue(host.module("MyUniPlugin") instanceof ZLBluetoothModule);
    }

    @Test
    public void theOlderDialogListsANamelessPrinterByItsAddressAndATapWithBluetoothOffStartsNothing() throws Exception {
        // With no name, the older dialog's row must show the device address instead.
        shadowOf(host.phoneWithPrinter()).setName(null);
        com.meltatia.myuniplugin.MyDialog dialog = new com.meltatia.myuniplugin.MyDialog();
        dialog.show(host.page.getFragmentManager(), "MyDialog");
        shadowOf(Looper.getMainLooper()).idle();

        android.support.v7.widget.RecyclerView list = dialog.getView().findViewById(com.meltatia.myuniplugin.R.id.item_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(dialog.getView().findViewById(com.meltatia.myuniplugin.R.id.item_setting));
        // A RecyclerView has no child views until it is laid out, so layOut must run before
        // getChildAt.
        Host.layOut(list);
        TextView row = list.getChildAt(0).findViewById(com.meltatia.myuniplugin.R.id.item_btname);
        assertEquals(Host.PRINTER, row.getText().toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        list.getChildAt(0).performClick();
        assertEquals(0, host.page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void theWeChatPayCallbackActivityStarts() {
        // This only checks that the activity survives setup without finishing itself.
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertFalse(activity.isFinishing());
    }
}
