/*
 * Loads the VIP order list from the API on one background thread, turns each JSON row into an
 * OrderItem, and hands the list to OrderAdapter on the UI thread, which binds each row to a card
 * with a status label and color. A bottom banner ad is requested in onCreate and again on each
 * onResume, until one request has been made. A layout listener on the banner container resizes the
 * list's bottom padding to match the banner. The list is fetched once per activity instance, and
 * onDestroy shuts down the background executor.
 */
package com.minolia.mqd.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minolia.mqd.R;
import com.minolia.mqd.ads.GroMoreAds;
import com.minolia.mqd.databinding.ActivityOrdersBinding;
import com.minolia.mqd.databinding.ItemOrderCardBinding;
import com.minolia.mqd.net.ApiClient;
import com.minolia.mqd.ui.base.BaseActivity;
import com.minolia.mqd.util.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的订单：VIP 订单列表（标题、订单号、时间、金额、支付状态），底部横幅。 */
public class OrdersActivity extends BaseActivity {

    public static final String EXTRA_SOURCE_TAB = "extra_source_tab";

    private ActivityOrdersBinding binding;
    private final OrderAdapter adapter = new OrderAdapter();
    /**
     * One worker thread, so loads run one at a time in submit order; it is shut down in onDestroy.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Set while a banner request is out; together with ordersBannerAdLoaded it lets
     * tryShowOrdersBannerAd call loadBanner at most once per instance.
     */
    private boolean ordersBannerAdLoading;
    private boolean ordersBannerAdLoaded;

    /** 从 VIP 页打开时带上来源标签；返回仍直接结束本页。 */
    public static Intent intent(Context context, String sourceTab) {
        Intent i = new Intent(context, OrdersActivity.class);
        i.putExtra(EXTRA_SOURCE_TAB, sourceTab);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before any listener or ad call below, because they all reach
        // views through it.
        binding = ActivityOrdersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.ordersBack.setOnClickListener(v -> finish());
        // Insets go onto the container before the banner is loaded into it.
        GroMoreAds.applyStandardBottomBannerInsets(this, binding.ordersBannerAdContainer);
        tryShowOrdersBannerAd();

        binding.ordersList.setLayoutManager(new LinearLayoutManager(this));
        binding.ordersList.setAdapter(adapter);
        // With clipping off, cards are still drawn inside the extra bottom padding while
        // scrolling, instead of being cut off at the padding edge.
        binding.ordersList.setClipToPadding(false);
        applyOrdersListBottomInsetForFloatingBanner();
        // Runs once per created instance; onResume does not reload the list.
        load();
    }

    /** 列表底部 padding 随 Banner 高度增加，避免与固定底部 Banner 重叠 */
    private void applyOrdersListBottomInsetForFloatingBanner() {
        // Read once, so each layout pass sets base plus banner height rather than adding to the
        // last result. Example: base 16px and a 150px banner give 166px, and hiding the banner
        // returns the padding to 16px.
        final int baseBottom = binding.ordersList.getPaddingBottom();
        binding.ordersBannerAdContainer.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // A banner that is GONE or INVISIBLE adds nothing, even if it still reports a
                    // height.
                    final int extra = (v.getVisibility() == View.VISIBLE) ? v.getHeight() : 0;
                    binding.ordersList.setPadding(
                            binding.ordersList.getPaddingLeft(),
                            binding.ordersList.getPaddingTop(),
                            binding.ordersList.getPaddingRight(),
                            baseBottom + extra);
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryShowOrdersBannerAd();
    }

    private void tryShowOrdersBannerAd() {
        // Guards the case where the binding has not been inflated yet.
        if (binding == null) return;
        if (ordersBannerAdLoaded || ordersBannerAdLoading) return;
        // No flag is set on this path, so a later onResume can try again once the SDK has started.
        if (!GroMoreAds.isSdkStarted()) return;
        ordersBannerAdLoading = true;
        GroMoreAds.loadBanner(
                this,
                binding.ordersBannerAdContainer,
                new GroMoreAds.SimpleAdCallback() {
                    @Override
                    public void onLoadFail(int code, String message) {
                        // Flag changes are posted to the UI thread, so the flags are only written
                        // there.
                        runOnUiThread(OrdersActivity.this::finishOrdersBannerAttempt);
                    }

                    @Override
                    public void onRenderFail(String message) {
                        runOnUiThread(OrdersActivity.this::finishOrdersBannerAttempt);
                    }

                    @Override
                    public void onShown() {}

                    @Override
                    public void onBannerViewReady() {
                        runOnUiThread(
                                () -> {
                                    finishOrdersBannerAttempt();
                                    // Asks for a new layout pass, so the container's new size
                                    // reaches the layout listener that pads the list.
                                    binding.ordersBannerAdContainer.requestLayout();
                                });
                    }

                    @Override
                    public void onClick() {}

                    @Override
                    public void onClosed() {}
                });
    }

    /** A failure counts as finished too, so onResume does not retry the banner in this instance. */
    private void finishOrdersBannerAttempt() {
        ordersBannerAdLoading = false;
        ordersBannerAdLoaded = true;
    }

    private void load() {
        io.execute(
                () -> {
                    try {
                        // Any network or parse error thrown from here goes to the catch below.
                        JSONObject root = ApiClient.get("vip/orders");
                        // A missing "data" object or "list" array gives an empty result, which is
                        // treated the same as having no orders.
                        JSONArray list =
                                root.optJSONObject("data") != null
                                        ? root.optJSONObject("data").optJSONArray("list")
                                        : null;
                        List<OrderItem> rows = new ArrayList<>();
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject o = list.optJSONObject(i);
                                // Entries that are not JSON objects are skipped, not turned into
                                // blank cards.
                                if (o == null) continue;
                                // optString returns an empty string for a missing key, so a field
                                // the server leaves out shows as blank text and not as "null".
                                rows.add(
                                        new OrderItem(
                                                o.optString("order_no"),
                                                o.optString("title"),
                                                o.optString("amount"),
                                                o.optString("pay_status"),
                                                o.optString("created_at")));
                            }
                        }
                        runOnUiThread(
                                () -> {
                                    // A result that arrives after the activity starts finishing is
                                    // dropped.
                                    if (isFinishing()) return;
                                    adapter.setItems(rows);
                                    if (rows.isEmpty()) {
                                        Toast.makeText(this, "暂无订单", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } catch (Exception e) {
                        // On any failure the adapter keeps whatever it showed before, and only the
                        // toast appears.
                        runOnUiThread(() -> Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a load that is still running and drops any that are queued.
        io.shutdownNow();
    }

    /**
     * Immutable row built from one JSON entry. Every field is a string taken straight from the
     * response.
     */
    private static final class OrderItem {
        final String orderNo;
        final String title;
        final String amount;
        final String payStatus;
        final String createdAt;

        OrderItem(String orderNo, String title, String amount, String payStatus, String createdAt) {
            this.orderNo = orderNo;
            this.title = title;
            this.amount = amount;
            this.payStatus = payStatus;
            this.createdAt = createdAt;
        }
    }

    private static final class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {
        private List<OrderItem> items = new ArrayList<>();

        void setItems(List<OrderItem> next) {
            // Keeps the caller's list itself, not a copy; null becomes an empty list.
            this.items = next != null ? next : new ArrayList<>();
            // Every row is rebound, since the whole list may have changed.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemOrderCardBinding b = ItemOrderCardBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new Holder(b);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            OrderItem item = items.get(position);
            Context c = holder.itemView.getContext();
            holder.binding.orderTitle.setText(item.title);
            holder.binding.orderNo.setText("订单号：" + item.orderNo);
            holder.binding.orderTime.setText(item.createdAt);
            // amount is a decimal string such as "19.90".
            holder.binding.orderAmount.setText(c.getString(R.string.currency_symbol) + item.amount);
            // Unknown statuses, empty included, show as 异常.
            int colorRes;
            CharSequence statusText;
            // Matching is exact and case-sensitive. For example, "refunded" shows 已退款 in the
            // refunded color, while "Paid" or "" falls through to 异常.
            if ("paid".equals(item.payStatus)) {
                statusText = c.getString(R.string.order_pay_status_paid);
                colorRes = R.color.order_status_paid;
            } else if ("pending".equals(item.payStatus)) {
                statusText = c.getString(R.string.order_pay_status_pending);
                colorRes = R.color.order_status_pending;
            } else if ("closed".equals(item.payStatus)) {
                statusText = "已关闭";
                colorRes = R.color.order_status_closed;
            } else if ("refunded".equals(item.payStatus)) {
                statusText = "已退款";
                colorRes = R.color.order_status_refunded;
            } else {
                statusText = "异常";
                colorRes = R.color.order_status_exception;
            }
            holder.binding.orderStatus.setText(statusText);
            holder.binding.orderStatus.setTextColor(ContextCompat.getColor(c, colorRes));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ItemOrderCardBinding binding;

            Holder(@NonNull ItemOrderCardBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
