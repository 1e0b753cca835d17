/*
 * Shows one product and lets the user choose a variant and the gift and varnish options before
 * moving on. The product arrives as JSON in the fragment arguments and is decoded in onCreate,
 * which must run before onCreateView reads it. All choices are written into the shared order held
 * by OrderManager. The variant list, the option checkboxes and updateOrderAndPrice each change
 * that order and then redisplay its per-item total. The next button reads the chosen variant back
 * from the order before it hands control to the listener.
 */
package eu.dalmelor.snapbook.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import eu.dalmelor.snapbook.R;
import eu.dalmelor.snapbook.helpers.ProductVariantListHelper;
import eu.dalmelor.snapbook.managers.OrderManager;
import eu.dalmelor.snapbook.managers.PriceManager;
import eu.dalmelor.snapbook.managers.SelectedPhotosManager;
import eu.dalmelor.snapbook.models.Order;
import eu.dalmelor.snapbook.models.Product;
import eu.dalmelor.snapbook.models.ProductVariant;
import eu.dalmelor.snapbook.utils.Analitics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductDetailsFragment extends SnapbookFragment {

    /**
     * Set only in onCreate. onCreateView and both adapters dereference it without a null check, so
     * the arguments must carry a product.
     */
    private Product mProduct;
    private Tracker mTracker;

    @Bind(R.id.image_pager)
    ViewPager mViewPager;
    @Bind(R.id.name)
    TextView mNameTxtView;
    @Bind(R.id.description)
    TextView mDescriptionTxtView;
    @Bind(R.id.price)
    TextView mPriceTxtView;
    @Bind(R.id.list)
    ListView mList;
    @Bind(R.id.gift)
    RippleView mGift;
    @Bind(R.id.varnish)
    RippleView mVarnish;
    @Bind(R.id.giftPrice)
    TextView mGiftPrice;
    @Bind(R.id.varnishPrice)
    TextView mVarnishPrice;
    @Bind(R.id.giftCheck)
    CheckBox mGiftCheckbox;
    @Bind(R.id.varnishCheck)
    CheckBox mVarnishCheckbox;
    @Bind(R.id.indicator)
    CirclePageIndicator mPageIndicator;
    @Bind(R.id.btn_next)
    Button mBtnNext;
    @Bind(R.id.details)
    View mDetailsView;

    /**
     * Replaced by a new instance every time changeImagePagerAdapter runs, so it always refers to
     * the adapter currently on mViewPager.
     */
    private ImagePagerAdapter mImagePagerAdapter;

    /**
     * Stores the product as a Gson JSON string under "product", the key onCreate reads. The
     * fragment therefore works on a decoded copy, and later changes to the caller's object do not
     * reach it.
     */
    public static ProductDetailsFragment newInstance(Product product) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString("product", new Gson().toJson(product));
        fragment.setArguments(args);
        return fragment;
    }

    public ProductDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product is put on the shared order straight away so that price lookups done later in
        // onCreateView can see it.
        if (getArguments() != null) {
            mProduct = new Gson().fromJson(getArguments().getString("product"), Product.class);
            OrderManager.getInstance().getOrder().setProduct(mProduct);
        }
        // Both analytics calls run even when there are no arguments, and in that case they receive
        // a null product.
        Analitics.viewedProduct(getActivity(), mProduct);
        Analitics.sendPurchaseEvent(getActivity(), OrderManager.getInstance().getOrder());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Varnish is offered only when the selected variant's id equals one of these two values; every
     * other id hides the option.
     */
    public static final String SQUARES_8x8_ID = "KWAD30";
    public static final String MAGNETS_ID = "MAGN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);
        ButterKnife.bind(this, view);

        mImagePagerAdapter = new ImagePagerAdapter(getChildFragmentManager());
        final ArrayList<String> urls = new ArrayList<>();
        final ArrayList<String> urlsWithGift = new ArrayList<>();

        // Splits the image URLs into the normal set and the set with the gift image. When
        // isGiftImage is true, the last URL goes only into urlsWithGift. For example, [a, b, c]
        // gives urls [a, b] and urlsWithGift [a, b, c]. When it is false, both lists become [a, b,
        // c]. An empty array leaves both lists empty.
        String[] imageUrls = mProduct.getImageUrls();
        for (int i = 0; i < mProduct.getImageUrls().length; i++) {
            if (i == mProduct.getImageUrls().length - 1 && mProduct.isGiftImage()) {
                urlsWithGift.add(imageUrls[i]);
            } else {
                urls.add(imageUrls[i]);
                urlsWithGift.add(imageUrls[i]);
            }
        }
        // The pager first shows the images without the gift image, which matches the gift checkbox
        // starting unchecked.
        mImagePagerAdapter.setPagesUrls(urls);
        mImagePagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mImagePagerAdapter);
        mPageIndicator.setViewPager(mViewPager);

        mNameTxtView.setText(mProduct.getName());
        mDescriptionTxtView.setText(mProduct.getDescription());

        mGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGiftCheckbox.toggle();
            }
        });
        mVarnish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVarnishCheckbox.toggle();
            }
        });
        // The checkbox itself does not take taps; only the surrounding ripple row toggles it, and
        // that toggle still fires the listener below.
        mGiftCheckbox.setClickable(false);
        mGiftCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Order order = OrderManager.getInstance().getOrder();
                order.setIsGift(isChecked);
                mPriceTxtView.setText(order.formatPriceWithCurrency(order.getTotalPriceForOne()));
                if (isChecked && order.getProduct().isGiftImage()) {
                    changeImagePagerAdapter(urlsWithGift);
                    mPageIndicator.setCurrentItem(mImagePagerAdapter.getCount() - 1);
                } else if (!isChecked) {
                    changeImagePagerAdapter(urls);
                    mPageIndicator.setCurrentItem(0);
                }
            }
        });
        mVarnishCheckbox.setClickable(false);
        mVarnishCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Order order = OrderManager.getInstance().getOrder();
                order.setGloss(isChecked);
                mPriceTxtView.setText(order.formatPriceWithCurrency(order.getTotalPriceForOne()));
            }
        });

        // A non-empty variant list makes the first variant current and shows its price. With no
        // variants, both the details section and the price are hidden. ProductsAdapter's
        // constructor preselects that same first variant again, so updateOrderAndPrice runs twice
        // for it.
        final ArrayList<ProductVariant> variants = ProductVariantListHelper.getVariantsForProduct(mProduct);
        if (variants.size() >= 1) {
            updateOrderAndPrice(variants.get(0));
            mDetailsView.setVisibility(View.VISIBLE);
        } else {
            mDetailsView.setVisibility(View.GONE);
            mPriceTxtView.setVisibility(View.GONE);
        }

        mList.setAdapter(new ProductsAdapter(variants));
        // Posted so that it runs after the current setup has finished. It fixes the list height to
        // the row count times a fixed row dimension. For example, 3 variants at 80px each give
        // 240px, so every row shows without the list scrolling on its own.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setListViewHeightBasedOnChildren(mList);
            }
        });


        // Read after the preselection above, so the gift and gloss prices come from the order with
        // its first variant set.
        Order order = OrderManager.getInstance().getOrder();

        mGiftPrice.setText(getString(R.string.option_price, order.formatPriceWithCurrency(order.getGiftPrice())));

        // variantId stays empty when no variant is set, and an empty id always hides varnish. This
        // check uses the variant present at view creation and is not repeated when the user later
        // picks another variant.
        String variantId = "";
        if (order.getProductVariant() != null && order.getProductVariant().getVariantId() != null) {
            variantId = order.getProductVariant().getVariantId();
        }

        if (!SQUARES_8x8_ID.equals(variantId) && !MAGNETS_ID.equals(variantId)) {
            mVarnish.setVisibility(View.GONE);
            mVarnishPrice.setVisibility(View.GONE);
        } else {
            mVarnishPrice.setText(getString(R.string.option_price, order.formatPriceWithCurrency(order.getGlossPrice())));
        }


        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the list has at least one variant, which guarantees the order
                // holds a variant. It caps photo selection at that variant's photo count and links
                // the variant back to its product before notifying the listener.
                if (mList.getAdapter() != null && mList.getAdapter().getCount() > 0) {
                    Order order = OrderManager.getInstance().getOrder();
                    SelectedPhotosManager.getInstance().setMax(order.getProductVariant().getPhotosNo());
                    order.getProductVariant().setProduct(order.getProduct());

                    mListener.onNextProductDetails();
                }
            }
        });

        return view;
    }

    /**
     * A null variant is ignored. Otherwise the variant is set on the order, PriceManager
     * recalculates the order's prices, and the per-item total is shown.
     */
    private void updateOrderAndPrice(ProductVariant productVariant) {
        if (productVariant != null) {
            Order order = OrderManager.getInstance().getOrder();
            order.setProductVariant(productVariant);
            PriceManager.getInstance().updateOrderWithPrices(getContext(), order, true);

            mPriceTxtView.setText(order.formatPriceWithCurrency(order.getTotalPriceForOne()));
        }
    }

    /**
     * Uses the fixed product_variant_height for every row instead of measuring the children.
     * Returns without changes when no adapter is set.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (listAdapter.getCount() * getResources().getDimensionPixelSize(R.dimen.product_variant_height));
        listView.setLayoutParams(params);
    }

    /**
     * Builds a fresh adapter instead of changing the current one's list. Setting a new adapter
     * makes the pager recreate its pages from the new URLs.
     */
    private void changeImagePagerAdapter(ArrayList<String> list) {
        mImagePagerAdapter = new ImagePagerAdapter(getChildFragmentManager());
        mImagePagerAdapter.setPagesUrls(list);
        mImagePagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mImagePagerAdapter);
    }

    /**
     * Creates one ProductDetailsPageFragment per URL. The list is kept by reference, so the page
     * count is its current size.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> mPagesUrls = new ArrayList<>();

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void setPagesUrls(ArrayList<String> pagesUrls) {
            mPagesUrls = pagesUrls;
        }

        @Override
        public Fragment getItem(int position) {
            return ProductDetailsPageFragment.newInstance(mPagesUrls.get(position));
        }

        @Override
        public int getCount() {
            return mPagesUrls.size();
        }

    }

    /**
     * Inflates and wires every variant row once, in the constructor, and getView always returns
     * that stored row, ignoring convertView. radioButtonList is filled in the same order as
     * products, so a product's index is also the index of its radio button.
     */
    public class ProductsAdapter extends BaseAdapter {

        private List<View> viewList = new LinkedList<>();
        private List<RadioButton> radioButtonList = new LinkedList<>();

        public ProductsAdapter(final List<ProductVariant> products) {
            for (final ProductVariant productVariant : products) {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_product_variant, mList, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                Glide.with(getActivity())
                        .load(productVariant.getImage())
                        .asBitmap()
                        .centerCrop()
                        .into(imageView);
                ((TextView) view.findViewById(R.id.name)).setText(productVariant.getName());

                final Order order = OrderManager.getInstance().getOrder();
                ((TextView) view.findViewById(R.id.variantPrice)).setText(
                        order.formatPriceWithCurrency(PriceManager.getInstance().getItemPrice(getContext(), productVariant.getPriceTag())));

                final RadioButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
                radioButton.setClickable(false);
                radioButtonList.add(radioButton);
                // Tapping a row makes its variant current on the order and updates the price, then
                // checks its radio button. indexOf returns the first element equal to this
                // variant, so of duplicate variants only the first one's button is checked.
                view.findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Order order = OrderManager.getInstance().getOrder();
                        order.setProduct(mProduct);
                        order.setProductVariant(productVariant);
                        updateOrderAndPrice(productVariant);

                        setChecked(products.indexOf(productVariant));
                    }
                });
                viewList.add(view);
            }

            // An empty variant list leaves every button unchecked and the order untouched.
            if (products.size() >= 1) {
                preselectFirst(products.get(0));
            }
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return viewList.get(position);
        }

        /**
         * Unchecks all buttons and then checks one, so at most one is shown as selected.
         * checkedIndex must be within range, or get throws.
         */
        private void setChecked(int checkedIndex) {
            for (RadioButton radioButton : radioButtonList) {
                radioButton.setChecked(false);
            }
            radioButtonList.get(checkedIndex).setChecked(true);
        }

        private void preselectFirst(ProductVariant productVariant) {
            setChecked(0);
            Order order = OrderManager.getInstance().getOrder();
            order.setProduct(mProduct);
            order.setProductVariant(productVariant);
            updateOrderAndPrice(productVariant);
        }
    }
}
