/*
 * Lists the products from ProductListHelper in a vertical RecyclerView and moves to the next step
 * when one is chosen. A tap on a row counts up on both a fragment-wide counter and that row's
 * counter. When the row's ripple completes, the two counters decide whether this tap still counts:
 * it leads on only if no other taps are pending. Leading on clears the shared order and passes the
 * product to the listener. selectProduct lets callers choose a product by id without a tap.
 */
package eu.dalmelor.snapbook.fragments;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.helpers.ProductListHelper;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.models.Product;
import eu.dalmelor.snapbook.utils.AlertUtil;
import eu.dalmelor.snapbook.utils.Analitics;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectProductFragment extends SnapbookFragment {

    private Tracker mTracker;

    @Bind(R.id.list)
    RecyclerView mList;

    public static SelectProductFragment newInstance() {
        SelectProductFragment fragment = new SelectProductFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SelectProductFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analitics.sendScreen(getActivity(), Analitics.SELECT_PRODUCT_FRAGMENT);
    }

    /**
     * Taps not yet settled by a ripple completion, summed over all rows. It is reset in onResume
     * so that counts left over from before the fragment was hidden cannot block the next
     * selection.
     */
    private int clicks = 0;

    @Override
    public void onResume() {
        super.onResume();
        clicks = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_product, container, false);

        ButterKnife.bind(this, view);

        mList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The dialog is shown and dismissed on the same thread around building the adapter, so it
        // stays up only while that synchronous work runs.
        AlertDialog loadingDialog = AlertUtil.showLoadingDialog(getActivity());
        mList.setAdapter(new ProductsAdapter(ProductListHelper.getProductList()));
        loadingDialog.dismiss();

        return view;
    }

    public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductViewHolder> {

        private List<Product> list = new ArrayList<>();

        public List<Product> getList() {
            return list;
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.background)
            ImageView image;
            @Bind(R.id.name)
            TextView name;
            @Bind(R.id.click)
            RippleView rippleView;
            int clicks = 0;

            ProductViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

        }

        public ProductsAdapter(List<Product> products) {
            list = products;
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product, parent, false);
            return new ProductViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ProductViewHolder holder, int position) {
            final Product product = list.get(position);
            holder.name.setText(product.getName());

            // Uses the first image URL, so each product must have at least one.
            Glide.with(getActivity())
                    .load(product.getImageUrls()[0])
                    .asBitmap()
                    .centerCrop()
                    .into(holder.image);
            holder.rippleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increments both counters, so the fragment total minus this holder's count
                    // equals the taps on other rows still waiting.
                    clicks++;
                    holder.clicks++;
                }
            });
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    // For example, tapping A and then B before A's ripple ends gives clicks=2,
                    // A=1, B=1. A completes: 2-1=1>0, so clicks becomes 1 and nothing happens. B
                    // completes: 1-1=0, so the order is cleared and B is chosen. A single tap goes
                    // 1-1=0 and is chosen. Each branch subtracts this holder's taps and resets the
                    // holder to 0.
                    if (clicks - holder.clicks > 0) {
                        clicks = clicks - holder.clicks;
                        holder.clicks = 0;
                    } else {
                        clicks = clicks - holder.clicks;
                        holder.clicks = 0;
                        OrderManager.getInstance().clear();
                        mListener.onNextSelectProduct(product);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return list == null ? 0 : list.size();
        }
    }

    /**
     * Needs the adapter that onCreateView set and a non-null id on each product it checks. The
     * first product whose id equals productID is passed to the listener, and no match does
     * nothing. Unlike a tap, this path does not clear the order first.
     */
    public void selectProduct(String productID) {
        ProductsAdapter adapter = (ProductsAdapter) mList.getAdapter();
        for (Product product : adapter.getList()) {
            Timber.d("adapter product: " + product);

            if (product.getProductId().equals(productID)) {
                mListener.onNextSelectProduct(product);
                break;
            }
        }

    }
}
