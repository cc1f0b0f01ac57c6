/*
 * Binds a caller-owned data list to an UltimateRecyclerView and adds optional sticky-header data,
 * item and header click callbacks, and a scale-in animation on first appearance. Adapter positions
 * are mapped to data indexes by subtracting one when the library's custom header view is set. The
 * last position is reserved for the load-more view when one is set. View types 1, 2 and 3 go to
 * the superclass; every other type is inflated from the item layout into an UltimateRecycleHolder.
 * Subclasses fill item views in convert and may fill sticky headers through convertHeaderId and
 * convertHeader.
 */
package com.bellebex.ultimatefram.view.recycleview.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.animators.internal.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * UltimateRecyclerView适配器，继承于UltimateViewAdapter
 * 
 * @param <T>
 */
public abstract class UltimateRecycleAdapter<T> extends UltimateViewAdapter {

	/** 头部ID标识 */
	public final static String HEADER_ID = "headerId";

	/**
	 * Every item animation runs for this many milliseconds with a linear interpolator.
	 */
	private final int mDuration = 300;
	private final Interpolator mInterpolator = new LinearInterpolator();
	/**
	 * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
	 */
	private int mLastPosition = -1;

	protected final Context mContext;
	protected final LayoutInflater mInflater;

	private final int mResItemID;

	protected final List<T> mDatum;
	/**
	 * Sticky-header data keyed by the position passed to onBindHeaderViewHolder; it is null when
	 * the three-argument constructor is used.
	 */
	private final Map<Integer, T> mHeaderDatum;
	private final int mResHeaderItemId;

	/**
	 * Item Click Listener
	 * */
	private OnItemClickListener mItemListener;

	/**
	 * 
	 * Item Long Click Listener
	 * */
	private OnItemLongClickListener mItemLongListener;

	/**
	 * Header Click Listener
	 * */
	private OnHeaderClickListener mHeaderListener;

	/**
	 * Header Long Click Listener
	 * */
	private OnHeaderLongClickListener mHeaderLongListener;

	/**
	 * 
	 * @param context
	 * @param datum
	 *            数据
	 * @param resItemID
	 *            Item的资源ID
	 * @param headerDatum
	 *            头部数据
	 * @param resHeaderItemId
	 *            头资源ID
	 */
	public UltimateRecycleAdapter(Context context, List<T> datum, int resItemID,
			Map<Integer, T> headerDatum, int resHeaderItemId) {
		super();
		this.mContext = context;
		this.mDatum = datum;
		this.mResItemID = resItemID;
		this.mHeaderDatum = headerDatum;
		this.mResHeaderItemId = resHeaderItemId;

		WeakReference<Context> context2 = new WeakReference<Context>(mContext);
		this.mInflater = LayoutInflater.from(context2.get());
	}

	/**
	 * Builds an adapter with no header data and a header layout id of 0.
	 */
	public UltimateRecycleAdapter(Context context, List<T> datum, int resItemID) {
		this(context, datum, resItemID, null, 0);
	}

	@Override
	public int getAdapterItemCount() {
		// Counts only data items, not the custom header or load-more views.
		return mDatum.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is checked before position 0, so in a list holding only a load-more
		// view, position 0 gets type 2 or 3. Subclass types from getViewType must avoid 1, 2 and
		// 3, or onCreateViewHolder hands them to the superclass.
		if (position == getItemCount() - 1
				&& customLoadMoreView != null) {
			return isLoadMoreChanged ? 3 : 2;
		} else if (position == 0 && customHeaderView != null) {
			return 1;
		} else {
			return getViewType(position);
		}
	}

	/**
	 * Hook for extra item view types; the default single type is 0.
	 */
	protected int getViewType(int position) {
		return 0;
	}

	public boolean isHeaderOfFooter(int position) {
		boolean isExist = false;
		// Uses the same position tests as getItemViewType, so it is true exactly for positions
		// typed 1, 2 or 3.
		if (position == getItemCount() - 1
				&& customLoadMoreView != null) {
			isExist = true;
		} else if (position == 0 && customHeaderView != null) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * remove all data includes header's data or some data besides footer.
	 */
	public void removeAll() {
		// The header map is cleared without notifying; only the data removal is reported.
		if (mHeaderDatum != null)
			mHeaderDatum.clear();
		this.clear(mDatum);
	}

	@Override
	public void clear(List list) {
		int oldSize = list.size();
		list.clear();
		// Removal is reported from adapter position 1 when a header view occupies position 0.
		// Example: header plus 4 items reports positions 1 to 4.
		notifyItemRangeRemoved(customHeaderView != null ? 1 : 0, oldSize);
	}

	public void insert(T object) {
		// Appends at the end of the data list.
		insert(object, mDatum.size());
	}

	public void clear() {
		this.removeAll();
	}

	public void insert(T object, int index) {
		// index is a data-list index handed unchanged to the superclass insert.
		super.insert(mDatum, object, index);
	};

	/**
	 * 添加数据
	 * 
	 * @param data
	 *            数据集合源
	 * @param clean
	 *            是否清空所有数据重新添加：true->需要清空所有数据，再重新填添加数据；false->直接添加数据
	 */
	public void insertAll(List<T> data, boolean clean) {
		// Data is changed in place, and a full notifyDataSetChanged follows whether or not the
		// list was cleared.
		if (clean)
			this.mDatum.clear();
		mDatum.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * 添加数据
	 * */
	public void insertAll(List<T> data) {
		this.insertAll(data, false);
	}

	/**
	 * 添加数据和Header数据
	 * 
	 * @param data
	 *            数据集合源
	 * @param headerData
	 *            头部数据集合源
	 * @param clean
	 *            是否清空所有数据重新添加：true->需要清空所有数据，再重新填添加数据；false->直接添加数据
	 */
	public void insertAll(List<T> data, Map<Integer, T> headerData,
			boolean clean) {
		// Needs a non-null header map, as given to the five-argument constructor, because it is
		// cleared or filled here.
		if (clean) {
			mDatum.clear();
			mHeaderDatum.clear();
		}
		mDatum.addAll(data);
		mHeaderDatum.putAll(headerData);
		this.notifyDataSetChanged();
	}

	/**
	 * 删除数据
	 * 
	 * @param position
	 *            位置
	 */
	public void itemRemove(int position) {
		// position is passed unchanged to the superclass remove.
		super.remove(mDatum, position);
	}

	/**
	 * 修改数据
	 * 
	 * @param position
	 *            位置
	 * @param data
	 *            新数据
	 */
	public void itemChange(int position, T data) {
		if (mDatum.size() > 0) {
			// position is an adapter position, so the header offset is removed for the data index.
			// Example: with a header, position 3 replaces data index 2, but position 3 is still
			// the one notified.
			int index = customHeaderView != null ? position - 1 : position;
			mDatum.remove(index);
			mDatum.add(index, data);
			notifyItemChanged(position);
		}
	}

	/**
	 * 修改数据，用于列表数据的更新。
	 * 
	 * @param position
	 *            位置标识
	 */
	public void itemChange(int position) {
		notifyItemChanged(position);
	}

	/**
	 * 获取某个位置的数据
	 * */
	public Object getItem(int position) {
		// Returns an empty string rather than null, so callers always receive a non-null object.
		Object object = "";
		int index = 0;
		index = customHeaderView != null ? position - 1 : position;
		// An out-of-range index, such as position 0 with a header, leaves the empty string.
		if (mDatum != null && index >= 0 && index < mDatum.size()) {
			object = mDatum.get(index);
		}
		return object;
	}

	/**
	 * 获取该适配器的所有数据
	 * */
	public List<T> getAdapterData() {
		return mDatum;
	}

	protected Animator[] getItemAnimations(RecyclerView.ViewHolder holder) {
		return getAdapterAnimations(holder.itemView,
				AdapterAnimationType.ScaleIn);
	}

	@Override
	public RecyclerView.ViewHolder getViewHolder(View view) {
		// Holders built here keep this adapter, so UltimateRecycleHolder.getItemCount reports the
		// data count.
		return new UltimateRecycleHolder(view, this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Types 1, 2 and 3 are the header and load-more types from getItemViewType; all others use
		// the item layout.
		return viewType == 2
				|| viewType == 1
				|| viewType == 3 ? super
				.onCreateViewHolder(parent, viewType) : onCreateUltimateHolder(
				parent, viewType);
	}

	protected RecyclerView.ViewHolder onCreateUltimateHolder(ViewGroup parent, int viewType) {
		// Inflates with the parent's context, attached to nothing, so the RecyclerView can lay it
		// out.
		RecyclerView.ViewHolder holder = new UltimateRecycleHolder(LayoutInflater.from(
				parent.getContext()).inflate(mResItemID, parent, false), this);
		return holder;
	}

	/**
	 * 禁用此方法
	 * 
	 * @hide
	 * */
	@Deprecated
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Always returns null; holders are created through the two-argument overload instead.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final UltimateRecycleHolder viewHolder = (UltimateRecycleHolder) holder;
		// Only data positions reach convert. Example: with a header and 3 items, positions 1 to 3
		// map to indexes 0 to 2; without one, positions 0 to 2 map to the same indexes.
		if (position < getItemCount()
				&& (customHeaderView != null ? position <= getAdapterItemCount()
						: position < getAdapterItemCount())
				&& (customHeaderView == null || position > 0)) {// 头部Header不能管理Item数据渲染，底部FooterView不能管理Item数据渲染
			this.convert(getItem(position), viewHolder,
					viewHolder.getLayoutPosition());
		}
		// Only positions beyond any seen before animate, so scrolling back down to an item already
		// shown clears its animated properties instead.
		if (position > mLastPosition) {
			for (Animator anim : getItemAnimations(viewHolder)) {
				anim.setDuration(mDuration).start();
				anim.setInterpolator(mInterpolator);
			}
			mLastPosition = position;
		} else {
			ViewHelper.clear(viewHolder.itemView);
		}
		if (mItemListener != null) {
			// Header and load-more rows get no click listener; the listener is set on the whole
			// item view.
			if ((customHeaderView == null || viewHolder
					.getLayoutPosition() >= 1)
					&& (customLoadMoreView == null || viewHolder
							.getLayoutPosition() < getItemCount() - 1)) {// 如果存在Header和Footer则去除这两个View对应的点击响应
				viewHolder.getContentView().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The position is read again at click time, so an item that has
								// moved reports where it is now, not where it was bound.
								int position = viewHolder.getLayoutPosition();
								mItemListener.onRecycleItemClickListener(
										getItem(position), v, position,
										viewHolder.getItemId(),
										viewHolder.getItemViewType());
							}
						});
			}
		}
		if (mItemLongListener != null) {
			if ((customHeaderView == null || viewHolder
					.getLayoutPosition() >= 1)
					&& (customLoadMoreView == null || viewHolder
							.getLayoutPosition() < getItemCount() - 1)) {// 如果存在Header和FooterView则去除这两个View对应的点击响应
				viewHolder.getContentView().setOnLongClickListener(
						new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								int position = viewHolder.getLayoutPosition();
								mItemLongListener.onRecycleItemLongClickListener(
										getItem(position), v, position,
										viewHolder.getItemId(),
										viewHolder.getItemViewType());
								// Returning false leaves the long press unconsumed.
								return false;
							}
						});
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public long generateHeaderId(int position) {
		// Items that UltimateUtils.isEmpty flags get -1, the same value the default
		// convertHeaderId returns.
		if (!UltimateUtils.isEmpty(getItem(position)))
			return convertHeaderId(position, getItem(position));
		else
			return -1;
	}

	@Override
	public UltimateRecycleHolder onCreateHeaderViewHolder(ViewGroup parent) {
		// Inflated with the inflater built from the constructor's context, unlike item views,
		// which use the parent's context.
		return new UltimateRecycleHolder(mInflater.inflate(mResHeaderItemId,
				parent, false), this);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		final UltimateRecycleHolder viewHolder = (UltimateRecycleHolder) holder;
		// The item is looked up by position, so a position with no map entry gives null, while an
		// empty map gives an empty string.
		Object headerItem = UltimateUtils.isMapEmpty(mHeaderDatum) ? "" : mHeaderDatum.get(position);
		convertHeader(headerItem, viewHolder, position);
		if (mHeaderListener != null) {
			final Object headerItem1 = headerItem;
			viewHolder.getContentView().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mHeaderListener.onRecycleHeaderClick(headerItem1,
									viewHolder.getLayoutPosition(),
									viewHolder.getItemId());
						}
					});
		}
		if (mHeaderLongListener != null) {
			final Object headerItem1 = headerItem;
			viewHolder.getContentView().setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							mHeaderLongListener.onRecycleHeaderLongClick(
									headerItem1, viewHolder.getLayoutPosition(),
									viewHolder.getItemId());
							return false;
						}
					});
		}
	}

	@Override
	public void onItemMove(int fromPosition, int toPosition) {
		// The data list is swapped first, so the data already matches the new order when the
		// superclass handles the move.
		swapPositions(mDatum, fromPosition, toPosition);
		super.onItemMove(fromPosition, toPosition);
	}

	/**
	 * 转换Item的数据
	 * 
	 * @param data
	 *            Item对应的数据源,
	 * @param holder
	 * @param position
	 *            集合索引
	 */
	protected abstract void convert(Object data, UltimateRecycleHolder holder,
			int position);

	/**
	 * headerId默认为-1
	 * 
	 * @param position
	 * @param data
	 * @return
	 */
	protected long convertHeaderId(int position, Object data) {
		// Default used when a subclass does not group items under sticky headers.
		return -1;
	}

	/**
	 * 转换HeaderViewHolder的数据
	 * 
	 * @param data
	 *            Item对应的数据源
	 * @param holder
	 * @param position
	 *            集合索引
	 */

	protected void convertHeader(Object data, UltimateRecycleHolder holder,
			int position) {
	}

	/**
	 * Item Click Listener
	 * */
	public interface OnItemClickListener {
		/**
		 * 点击Item
		 * 
		 * @param data
		 *            Item对应的数据源数据
		 * @param view原始视图
		 * @param position
		 *            集合索引
		 * @param id
		 *            Item的请求ID
		 * @param typeId
		 *            Item的类型ID
		 * */
		public void onRecycleItemClickListener(Object data, View view,
				int position, long id, int typeId);
	}

	public interface OnItemLongClickListener {
		/**
		 * 长按Item
		 * 
		 * @param data
		 *            Item对应的数据源数据
		 * @param view原始视图
		 * @param position
		 *            集合索引
		 * @param id
		 *            Item的请求ID
		 * @param typeId
		 *            Item的类型ID
		 * */
		public void onRecycleItemLongClickListener(Object data, View view,
				int position, long id, int typeId);
	}

	/**
	 * Header Click Listener
	 * */
	public interface OnHeaderClickListener {
		/**
		 * 点击Header
		 * 
		 * @param data
		 *            Header对应的数据源数据
		 * @param position
		 *            集合索引
		 * @param id
		 *            Header的请求ID
		 * */
		public void onRecycleHeaderClick(Object data, int position, long id);
	}

	public interface OnHeaderLongClickListener {
		/**
		 * 长按Header
		 * 
		 * @param data
		 *            Header对应的数据源数据
		 * @param position
		 *            集合索引
		 * @param id
		 *            Header的请求ID
		 * */
		public void onRecycleHeaderLongClick(Object data, int position, long id);
	}

	/**
	 * 设置Header点击监听
	 * */
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.mHeaderListener = listener;
	}

	/**
	 * 设置Header长按监听
	 * */
	public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener) {
		this.mHeaderLongListener = listener;
	}

	/**
	 * 设置Item点击监听 {@link OnItemClickListener}
	 * 
	 * @param listener
	 *            监听对象
	 * */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.mItemLongListener = listener;
	}
}
