/*
 * Shows the logged-in user's favorites as a paged list, newest first. Pages are fetched from the
 * server into one shared list that the inner adapter reads. A tap loads the favorited entity and
 * opens its detail screen. A long press asks for confirmation, then cancels the favorite on the
 * server and drops it from the list. Every request carries the same signing parameters: a
 * millisecond timestamp, an MD5 sign over the timestamp, the access token and a fixed suffix, and
 * the encrypted token.
 */
package net.calralix.wisdomcampus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.common.Constant;
import net.calralix.wisdomcampus.daomanager.DictItemManager;
import net.calralix.wisdomcampus.daomanager.SessionManager;
import net.calralix.wisdomcampus.model.DictItem;
import net.calralix.wisdomcampus.model.Favorites;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.ReturnPageModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.community.SocietyActivity;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketDetailActivity;
import net.calralix.wisdomcampus.utils.DateUtils;
import net.calralix.wisdomcampus.utils.LoginCheck;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.TextParser;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;
import net.calralix.wisdomcampus.views.CustomTitlebar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的收藏夹
 */
public class FavoritesActivity extends BaseActivity {

	private CustomTitlebar customTitleBar;
	private PtrClassicFrameLayout refreshViewFrame;
	/**
	 * The RecyclerView gets this wrapper, not the data adapter, so the load-more footer is drawn
	 * around the data rows.
	 */
	private RecyclerAdapterWithHF mAdapter;// 包装了加载更多和Header和footer的Adapter
	private RecyclerView recyclerView;
	private RecyclerViewAdapter adapter;// 数据的Adapter
	/**
	 * Both the data adapter (as its models) and the network callbacks hold this same list. Rows
	 * appended in onResponse and rows removed in cancel are therefore seen directly by the
	 * adapter.
	 */
	private List<Favorites> favorites = new ArrayList<>();
	private Context context;
	private PromptDialog promptDialog;

	/**
	 * Zero-based page index. The request sends it as startIndex = COMMON_PAGE_SIZE * pageNo, so
	 * with a page size of 10, pageNo 2 asks for rows from index 20.
	 */
	private int pageNo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		initViews();
		initParams();
		initEvents();
	}

	private void initViews() {
		customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
		refreshViewFrame = (PtrClassicFrameLayout) findViewById(R.id.refresh_view_frame);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
	}

	private void initParams() {
		context = this;
		promptDialog = new PromptDialog(this);
	}

	private void initEvents() {

		customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

			@Override
			public void performAction(View view) {

				if(view.getId()==R.id.iv_left){
					FavoritesActivity.this.finish();
				}
			}
		});

		// Created here rather than in initViews because it needs the context that initParams sets.
		adapter = new RecyclerViewAdapter(context, favorites);
		mAdapter = new RecyclerAdapterWithHF(adapter);
		// 设置列表显示样式显示
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(mAdapter);
		// 列表进入自动加载
		refreshViewFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData(false);
			}
		});

		// The refresh is posted to run 150 ms after onCreate returns, instead of being started
		// inside it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshViewFrame.autoRefresh();
			}
		}, 150);

		refreshViewFrame.setLoadMoreEnable(true);// 加载更多功能开启
		refreshViewFrame.setAutoLoadMoreEnable(true);// 当列表滚动到底部自动调用加载更多
		refreshViewFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				loadData(true);
			}
		});

	}

	/**
	 * Loads one page, either the first (refresh) or the next (load more), and appends it to
	 * favorites. On a failed load-more, onError rolls pageNo back so the same page is asked for
	 * again.
	 */
	private void loadData(final boolean isLoadMore) {

		// A refresh restarts at page 0. A load-more advances the page before the request is built,
		// which is why onError has to undo it.
		if (!isLoadMore) {
			pageNo = 0;
		} else {
			pageNo++;
		}

		String timestamp = "" + new Date().getTime();
		// The sign is computed over the raw access token, while the token itself is sent encrypted
		// with every '%' replaced by '-'.
		String sign = Md5Code.createMd5Code(timestamp +
				SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");
		String token = PasswordEncryptor.encrypt(SessionManager.getInstance().getAccessToken())
				.replaceAll("%", "-");

		User user = LoginCheck.getLoginedUser();

		// The server filters on the user's service id and sorts by addTime descending. With no
		// logged-in user the placeholder is replaced by an empty string.
		String url = "http://203.0.113.72/wds-zhxy-appServer/core/Favorites/page/SelfDefinedSearch/{\"and_=_userId\":\"PARAM1\"}/orderBy/{\"addTime\":\"desc\"}".
				replace("PARAM1", user != null ? user.getServiceId() : "");

		Logger.i("加载收藏夹数据 url:"+url);

		OkHttpUtils.get().url(url).addParams("sign", sign).addParams("timestamp", timestamp)
				.addParams("accessToken", token)
				.addParams("startIndex", "" + Constant.COMMON_PAGE_SIZE * pageNo)
				.addParams("pageSize", "" + Constant.COMMON_PAGE_SIZE).build()
				.execute(new Callback() {

					@Override
					public Object parseNetworkResponse(Response response, int id) throws Exception {

						String data = null;

						try {
							data = response.body().string().trim();
							Logger.i("收藏夹返回值：" + data);

							Type type = new TypeToken<ReturnPageModel<Favorites>>() {
							}.getType();

							ReturnPageModel<Favorites> model = new Gson().fromJson(data, type);
							if (model != null && model.getPageData() != null && model.getPageData().size() > 0) {
								return model.getPageData();
							}

						} catch (IOException e) {
							e.printStackTrace();
							throw e;
						}

						return null;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						// Only a load-more moved pageNo forward, so only a load-more steps it
						// back. Both completion calls run so the header or footer never stays
						// spinning, and loadMoreComplete(true) leaves load-more available for a
						// retry.
						if (isLoadMore) {
							pageNo--;
						}
						refreshViewFrame.loadMoreComplete(true);
						refreshViewFrame.refreshComplete();
						e.printStackTrace();
					}

					@Override
					public void onResponse(Object response, int id) {

						// A non-empty page is taken to mean more may follow. A null or empty page
						// ends load-more through loadMoreComplete(false).
						boolean isHasMoreItem = false;
						List<Favorites> list = (List<Favorites>) response;
						if (list != null && list.size() > 0) {

							isHasMoreItem = true;

							favorites.addAll(list);
							// The notify goes to the wrapper, which forwards to the data adapter
							// and keeps its footer positions in step.
							mAdapter.notifyDataSetChanged();
						}

						if (isLoadMore) {
							refreshViewFrame.loadMoreComplete(isHasMoreItem);
						} else {
							refreshViewFrame.refreshComplete();
						}
					}
				});
	}


	/**
	 * Binds each favorite to an item card. A tap opens the entity's details, and a long press
	 * offers to cancel the favorite. It reads and removes rows from the same list object the
	 * activity fills.
	 */
	class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<Favorites> models;
		private Context context;

		public RecyclerViewAdapter(Context context, List<Favorites> models) {
			this.context = context;
			this.models = models;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = LayoutInflater.from(context).inflate(R.layout.item_favorites, parent, false);
			RecyclerViewAdapter.ViewHolder holder = new RecyclerViewAdapter.ViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			final Favorites favorites = models.get(position);

			// Only the first picture is shown. The image view is hidden when there is none, so
			// recycled rows don't keep an earlier row's picture.
			List<String> list = StringUtils.getPicList(favorites.getPics());
			if (list != null && list.size() > 0) {
				((ViewHolder) holder).ivPhoto.setVisibility(View.VISIBLE);
				Glide.with(context).load(list.get(0)).into(((ViewHolder) holder).ivPhoto);
			} else {
				((ViewHolder) holder).ivPhoto.setVisibility(View.GONE);
			}

			((ViewHolder) holder).tvName.setText(favorites.getName());
			((ViewHolder) holder).tvDesc.setText(favorites.getDescription());

			TextParser textParser = new TextParser();

			// The time line is built from the dictionary description for the entity type, if one
			// exists, followed by a friendly form of addTime parsed with the pattern "yyyy-MM-dd
			// HH:mm:ss", both at size 12.
			DictItem dictItem = DictItemManager.getInstance().queryById(favorites.getEntityType());
			if (dictItem != null) {
				textParser.append(dictItem.getDescription() + "    ", 12,
						context.getResources().getColor(R.color.font_color_light));
			}
			textParser.append(DateUtils.friendlyDate2(
					DateUtils.stringtoDate(favorites.getAddTime(), "yyyy-MM-dd HH:mm:ss")), 12,
					context.getResources().getColor(R.color.font_color_light));
			textParser.parse(((ViewHolder) holder).tvTime);

			((ViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.i("click adapter:" + position);
					gotoDetails(favorites, position);
				}
			});

			((ViewHolder) holder).cardView.setOnLongClickListener(new View.OnLongClickListener() {
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				@Override
				public boolean onLongClick(View v) {
					Logger.i("long click adapter:" + position);

					new CircleDialog.Builder(FavoritesActivity.this)
							.setWidth(0.7f)
							.setTitle("提示")
							.setText("取消收藏？")
							.setPositive("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancel(favorites, position);
								}
							})
							.configPositive(new ConfigButton() {
								@Override
								public void onConfig(ButtonParams params) {
									// Colors the confirm button opaque red (ARGB 0xFFFF0000).
									params.textColor = 0xFFFF0000;
								}
							})
							.setNegative("取消", null)
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.show();
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return models.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			private ImageView ivPhoto;
			private TextView tvName;
			private TextView tvDesc;
			private TextView tvTime;
			private CardView cardView;

			public ViewHolder(View view) {
				super(view);
				ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
				tvName = (TextView) view.findViewById(R.id.tv_name);
				tvDesc = (TextView) view.findViewById(R.id.tv_desc);
				tvTime = (TextView) view.findViewById(R.id.tv_time);
				cardView = (CardView) view.findViewById(R.id.cv_item);
			}
		}

		/**
		 * Picks a lookup URL from the entity type, fetches the entity and starts the matching
		 * screen. The loading dialog shown first is dismissed on every exit path: unknown type,
		 * error, or response.
		 */
		private void gotoDetails(final Favorites favorites, final int position) {

			promptDialog.showLoading("加载中...");

			String url = "";

			// Entity type 329 is searched by sku in the OmsSku list, 330 by id in the Shop list,
			// and 331 by id in the SocietyActivity list. The sku value is quoted in the JSON
			// filter and the ids are not.
			if (favorites.getEntityType() == 329) {
				url = "http://203.0.113.72/zhxyomsserver/core/OmsSku/list/SelfDefinedSearch/{\"and_=_sku\":\"PARAM1\"}".
						replace("PARAM1", "" + favorites.getEntityKey());
			} else if (favorites.getEntityType() == 330) {
				url = "http://203.0.113.72/zhxyomsserver/core/Shop/list/SelfDefinedSearch/{\"and_=_id\":PARAM1}".
						replace("PARAM1", "" + favorites.getEntityKey());
			} else if (favorites.getEntityType() == 331) {
				url = "http://203.0.113.72/wds-zhxy-appServer/core/SocietyActivity/list/SelfDefinedSearch/{\"and_=_id\":PARAM1}".
						replace("PARAM1", "" + favorites.getEntityKey());
			}

			// Any other entity type leaves url empty, so no request is sent and the user sees the
			// failure toast.
			if (url.isEmpty()) {
				promptDialog.dismissImmediately();
				Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}

			String timestamp = "" + System.currentTimeMillis();
			String token = PasswordEncryptor.encrypt(
					SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
			String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

			Logger.i("查询url：" + url);

			OkHttpUtils.get().url(url).addParams("sign", sign).addParams("accessToken", token)
					.addParams("timestamp", timestamp)
					.build()
					.execute(new Callback() {
						@Override
						public Object parseNetworkResponse(Response response, int id) throws Exception {

							String data = response.body().string().trim();
							Logger.i("查询url返回值" + data);

							Gson gson = new Gson();

							// The branch must match the one that chose the URL, so the body is
							// parsed into the same model type. Only the first match is returned,
							// and null is returned when the list is empty.
							if (favorites.getEntityType() == 329) {

								List<OmsSku> list = gson.fromJson(data, new TypeToken<List<OmsSku>>() {
								}.getType());
								if (list != null && list.size() > 0) {
									return list.get(0);
								}
							} else if (favorites.getEntityType() == 330) {

								List<ShopModel> list = gson.fromJson(data, new TypeToken<List<ShopModel>>() {
								}.getType());
								if (list != null && list.size() > 0) {
									return list.get(0);
								}
							} else if (favorites.getEntityType() == 331) {

								List<SocietyActivity> list = gson.fromJson(data, new TypeToken<List<SocietyActivity>>() {
								}.getType());
								if (list != null && list.size() > 0) {
									return list.get(0);
								}
							}

							return null;
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							e.printStackTrace();
							promptDialog.dismissImmediately();
							Toast.makeText(RecyclerViewAdapter.this.context, "加载失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(Object obj, int id) {
							// The dialog is dismissed before the cast, so a null result still
							// clears it before the failure toast.
							promptDialog.dismissImmediately();

							if (favorites.getEntityType() == 329) {
								OmsSku food = (OmsSku) obj;
								if (food != null) {

									// A product opens the supermarket detail screen with the
									// OmsSku under "food", the row position, and the FROM_STATUS
									// flag set to false.
									Intent intent = new Intent(context, SupermarketDetailActivity.class);
									intent.putExtra("food", food);
									intent.putExtra("position", position);
									intent.putExtra("SupermarketDetailActivity.FROM_STATUS", false);
									context.startActivity(intent);
									((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

								} else {
									Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
								}
							} else if (favorites.getEntityType() == 330) {
								ShopModel model = (ShopModel) obj;
								if (model != null) {

									// A shop is passed as a Serializable under
									// "SupermarketActivity.SHOP_MODEL".
									Intent intent = new Intent(context, SupermarketActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("SupermarketActivity.SHOP_MODEL", model);
									intent.putExtras(bundle);
									context.startActivity(intent);

								} else {
									Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
								}
							} else if (favorites.getEntityType() == 331) {

							}
						}
					});
		}

		/**
		 * Sends the whole favorite to the server as the cancel request. The row is removed locally
		 * only when the reply's success flag is set.
		 */
		private void cancel(final Favorites favorites, final int position) {

			String timestamp = "" + System.currentTimeMillis();
			String token = PasswordEncryptor.encrypt(
					SessionManager.getInstance().getAccessToken()).replaceAll("%", "-");
			String sign = Md5Code.createMd5Code(timestamp + SessionManager.getInstance().getAccessToken() + "YOUR_SIGN_SALT");

			Gson gson = new Gson();
			// The favorite is serialized to JSON in full, then encrypted, with '%' replaced by '-'
			// as is done for the token.
			String noEcryptParams = gson.toJson(favorites);
			Logger.i("取消收藏未加密参数：" + noEcryptParams);

			String params = PasswordEncryptor.encrypt(noEcryptParams).replaceAll("%", "-");
			String url = "http://203.0.113.72/wds-zhxy-appServer/zhxyapp/favorites/cancel" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params;

			Logger.i("取消收藏url：" + url);

			OkHttpUtils.get().url("http://203.0.113.72/wds-zhxy-appServer/zhxyapp/favorites/cancel")
					.addParams("sign", sign)
					.addParams("accessToken", token)
					.addParams("timestamp", timestamp)
					.addParams("params", params)
					.build()
					.execute(new Callback() {
						@Override
						public Object parseNetworkResponse(Response response, int id) throws Exception {

							String data = response.body().string().trim();
							Logger.i("设置默认收货地址返回值" + data);

							Gson gson = new Gson();
							ReturnModel returnModel = gson.fromJson(data, ReturnModel.class);
							return returnModel;
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							e.printStackTrace();
							Toast.makeText(RecyclerViewAdapter.this.context, "取消收藏失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(Object response, int id) {
							ReturnModel model = (ReturnModel) response;
							// A null model (unparseable body) counts as failure. models is the
							// activity's favorites list, so the removal takes the row out of the
							// displayed data.
							if (model != null && model.success) {

								models.remove(favorites);
								adapter.notifyDataSetChanged();
								Toast.makeText(RecyclerViewAdapter.this.context, "取消收藏成功", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(RecyclerViewAdapter.this.context, "取消收藏失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
}
