/*
 * Lets the user pick a location from a list of nearby or searched places, and posts the choice
 * over RxBus as a BOOK_LOCATION_CHANGE message when the screen is left. onCreate builds the views,
 * asks for location permission and tells the presenter there is no location yet, which shows only
 * the no-location row. A location fix is passed to the presenter as a "lat,lng" string. Keyword
 * searches come from the keyboard's search action, and further pages come from the list's
 * load-more callback. The presenter answers through showAddresses, appendAddresses and
 * setLoadMoreEnabled, all of which go to AddressAdapter, which also holds the selection.
 */
package cn.ixtatia.bookkeeping.android.ui.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ixtatia.base.ui.base.BaseActivity;
import cn.ixtatia.base.ui.widget.loding.LoadMoreRecycleView;
import cn.ixtatia.base.util.LogUtil;
import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.android.widget.footer.LoadMoreViewHolder;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.bean.AddressInfoBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity implements View.OnClickListener, LocationContract.LocationView, LoadMoreRecycleView.OnLoadMoreListener, TencentLocationListener {

	/**
	 * onRequestPermissionsResult compares against this code to recognise its own result.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 17;
	/**
	 * Order matters: the checks and the grant results are read by index, with fine location at 0
	 * and coarse at 1.
	 */
	private static final String[] LOCATION_PERMISSIONS = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};
	private LoadMoreRecycleView addressList;
	private EditText searchInput;
	private LocationContract.LocationPresenter presenter;
	private AddressAdapter adapter;
	private ConstraintLayout container;
	private ConstraintSet constraintSet = new ConstraintSet();

	/**
	 * Runtime permission requests exist only from Android M onward; on older versions the
	 * permissions are granted at install, so locating starts at once. When a request is made,
	 * locating waits for onRequestPermissionsResult.
	 */
	private void checkPermissionAndLocate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, LOCATION_PERMISSIONS[0])
					!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this, LOCATION_PERMISSIONS[1])
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						LOCATION_PERMISSIONS,
						REQUEST_LOCATION_PERMISSION);
			} else {
				requestLocation();
			}
		} else {
			requestLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// locationManager stays null when locating never started, for example after a refused
		// permission. Any exception from removing updates is swallowed so that teardown goes on.
		if (null != locationManager) {
			try {
				locationManager.removeUpdates(this);
			}catch (Exception e){
			}
		}
		// Clearing the presenter's view makes responses that arrive after this point skip their
		// view updates.
		presenter.detachView();
		super.onDestroy();
	}

	TencentLocationManager locationManager;
	/**
	 * Fixes arrive in onLocationChanged, which removes the updates after the first callback, so
	 * each call yields one location.
	 */
	private void requestLocation() {
		//创建定位请求
		TencentLocationRequest request = TencentLocationRequest.create()
				.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
		locationManager = TencentLocationManager.getInstance(this);
		locationManager.requestLocationUpdates(request, this);
	}

	private void initViews() {

		container = findViewById(R.id.container);

		constraintSet.clone(container);

		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.tvAdd).setOnClickListener(this);

		searchInput = findViewById(R.id.etSearch);
		addressList = findViewById(R.id.rvAddressList);
		addressList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AddressAdapter();
		addressList.setAdapter(adapter);
		// Passes this activity as the load-more callback, whose onLoadMore asks the presenter for
		// the next page.
		addressList.setLoadingData(this);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action runs a query; returning false leaves the event to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					presenter.searchKeyword(v.getText().toString());
				}
				return false;
			}
		});
	}

	/**
	 * The adapter gives null while the first row is selected, and that null is posted as is.
	 */
	private void returnSelectedAddress() {
		if (adapter != null) {
			RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_LOCATION_CHANGE, adapter.getSelectedAddress()));
		}
	}

	@Override
	public void setLoadMoreEnabled(boolean isEnabled) {
		if (adapter != null) {
			adapter.setLoadMoreEnabled(isEnabled);
		}
	}

	@Override
	public void showAddresses(List<AddressInfoBean> addresses) {
		if (adapter != null) {
			adapter.replaceAddresses(addresses);
		}
	}

	@Override
	public void onLoadMore() {
		// The flag mirrors the presenter's last setLoadMoreEnabled call, so reaching the end after
		// a short page asks for nothing.
		if (adapter.isLoadMoreEnabled()) {
			presenter.loadMore();
		}
	}

	@Override
	public void appendAddresses(List<AddressInfoBean> addresses) {
		if (adapter != null) {
			adapter.appendAddresses(addresses);
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the back icon and the add button: the current choice is posted before
		// the screen closes.
		returnSelectedAddress();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
			case R.id.tvAdd:
				returnSelectedAddress();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		setContentView(R.layout.activity_location);
		// The presenter must exist before locating starts, since a fix calls back into it.
		presenter = new LocationPresenterImpl(this);

		initViews();
		checkPermissionAndLocate();
		// An empty location resets paging and the keyword, and shows only the no-location row
		// until a fix arrives.
		presenter.updateLocation("");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Both permissions must be granted to locate; otherwise a message is shown and the list
		// keeps its empty state.
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				requestLocation();
			} else {
				showMessage("无法获取当前定位信息！");
			}
		} else {
			super.onRequestPermissionsResult(requestCode,
					permissions, grantResults);
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, LocationActivity.class));
	}

	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int errCode, String reason) {
		if (tencentLocation != null && presenter != null) {
			LogUtil.log("TencentLocation : " + tencentLocation.toString());
			presenter.updateLocation(tencentLocation.getLatitude()+","+tencentLocation.getLongitude());
		}
		locationManager.removeUpdates(this);
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	/**
	 * Rows are the presenter's list followed by one footer row. Ids "-2" (the no-location row) and
	 * "-1" (the city row) use the compact top layout, other ids use the layout with name and
	 * detail, and the footer shows the load-more state. selectedIndex starts at 0, the first row.
	 */
	class AddressAdapter extends RecyclerView.Adapter {
		private List<AddressInfoBean> addresses = new ArrayList<>();
		private AddressInfoBean customAddress = new AddressInfoBean();
		private int selectedIndex = 0;
		private String selectedText = "";

		private boolean loadMoreEnabled = true;

		public boolean isLoadMoreEnabled() {
			return loadMoreEnabled;
		}

		@Override
		public int getItemCount() {
			// The extra row is the footer, present even when the list is empty.
			return addresses.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < addresses.size()) {
				String id = addresses.get(position).getId();
				if ("-1".equals(id) || "-2".equals(id)) {
					return 1;
				} else {
					return 2;
				}
			} else {
				return 3;
			}
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder instanceof AddressViewHolder) {
				AddressViewHolder addressViewHolder = (AddressViewHolder) viewHolder;
				addressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The bound position and the row's shown name are stored; redrawing all
						// rows moves the selection mark to this row.
						selectedIndex = position;
						selectedText = addressViewHolder.nameView.getText().toString();
						notifyDataSetChanged();
					}
				});
				addressViewHolder.setSelected(position == selectedIndex);
				addressViewHolder.bind(addresses.get(position));
			} else if (viewHolder instanceof TopAddressViewHolder) {
				TopAddressViewHolder addressViewHolder = (TopAddressViewHolder) viewHolder;
				addressViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedIndex = position;
						// Only the city row updates selectedText; tapping the no-location row
						// changes only the index.
						if (addresses.get(position).getId().equals("-1")) {
							selectedText = addressViewHolder.nameView.getText().toString();
						}
						notifyDataSetChanged();
					}
				});
				addressViewHolder.setSelected(position == selectedIndex);
				addressViewHolder.bind(addresses.get(position));
			} else if (viewHolder instanceof LoadMoreViewHolder) {
				((LoadMoreViewHolder) viewHolder).setLoading(loadMoreEnabled);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
			switch (viewType) {
				case 3:
					return new LoadMoreViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_loading_more, viewGroup, false));
				case 2:
					return new AddressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address, viewGroup, false));
				// Type 1 and any unknown type share the top layout.
				case 1:
				default:
					return new TopAddressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address_top, viewGroup, false));
			}
		}

		/**
		 * Index 0 means no address. For any other row the one shared customAddress is returned,
		 * with its title taken from the city row last bound and its address set to the chosen
		 * row's name. Picking "Shop A" under city "X" gives title "X" and address "Shop A".
		 */
		public AddressInfoBean getSelectedAddress() {
			if (selectedIndex == 0) {
				return null;
			} else {
				customAddress.setAddress(selectedText);
				return customAddress;
			}
		}

		class TopAddressViewHolder extends RecyclerView.ViewHolder {
			TextView nameView;
			View selectionIcon;

			public TopAddressViewHolder(@NonNull View itemView) {
				super(itemView);
				nameView = itemView.findViewById(R.id.tvAddressName);
				selectionIcon = itemView.findViewById(R.id.ivSelection);
			}

			public void setSelected(boolean selected) {
				selectionIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
			}

			public void bind(AddressInfoBean addressInfoBean) {
				if ("-2".equals(addressInfoBean.getId())) {
					nameView.setText(R.string.address_show_null);
				} else {
					nameView.setText(addressInfoBean.getTitle());
					// Binding a city row records its title on the shared customAddress that
					// getSelectedAddress returns.
					customAddress.setTitle(addressInfoBean.getTitle());
				}
			}
		}

		class AddressViewHolder extends RecyclerView.ViewHolder {
			TextView nameView;
			TextView detailView;
			View selectionIcon;

			public AddressViewHolder(@NonNull View itemView) {
				super(itemView);
				nameView = itemView.findViewById(R.id.tvAddressName);
				detailView = itemView.findViewById(R.id.tvAddressDetail);
				selectionIcon = itemView.findViewById(R.id.ivSelection);
			}

			public void setSelected(boolean selected) {
				selectionIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
			}

			public void bind(AddressInfoBean addressInfoBean) {
				nameView.setText(addressInfoBean.getTitle());
				detailView.setText(addressInfoBean.getAddress());
			}
		}

		public void setLoadMoreEnabled(boolean loadMoreEnabled) {
			this.loadMoreEnabled = loadMoreEnabled;
		}

		/**
		 * Appending keeps the current selection, while replaceAddresses resets it to the first row
		 * because old positions no longer match.
		 */
		public void appendAddresses(List<AddressInfoBean> addresses) {
			if (addresses != null) {
				this.addresses.addAll(addresses);
			}
			notifyDataSetChanged();
		}

		public void replaceAddresses(List<AddressInfoBean> addresses) {
			selectedIndex = 0;
			this.addresses.clear();
			if (addresses != null) {
				this.addresses.addAll(addresses);
			}
			notifyDataSetChanged();
		}
	}

}
