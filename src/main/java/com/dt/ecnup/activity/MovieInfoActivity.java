/*
 * Shows one list entity passed in the intent and fetches its play info for the given play URL. It
 * lets the user play it, toggle fav and peak, share, open its ad, or switch to a linked entity.
 * Four controllers run the network calls, and each callback inner class replaces or edits
 * mListEntity and then calls loadMoiveInfo, which redraws the panel, counts, icons, link list and
 * ad image from that entity. mListEntity, mCurGetRequestPlayUrl, mIsChangeSaved and
 * mIsFirstGetRequest are the shared state; they are saved and restored so a recreated screen
 * redraws without refetching. On back, the caller learns whether a fav or peak change was
 * submitted.
 */
package com.dt.ecnup.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dt.ecnup.controllers.CustomerPlayInfoController;
import com.dt.ecnup.controllers.CustomerSetFavController;
import com.dt.ecnup.controllers.CustomerSetPeakController;
import com.dt.ecnup.controllers.SocialReportShareController;
import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.request.CustomerPlayInfoRequest;
import com.dt.ecnup.request.CustomerSetFavRequest;
import com.dt.ecnup.request.CustomerSetPeakRequest;
import com.dt.ecnup.request.SocialReportShareRequest;
import com.dt.ecnup.utils.SP_AppStatus;
import com.dt.ecnup.utils.ShareDataKeeper;

import java.util.ArrayList;

import net.pridera.framework.controller.BaseController;
import net.pridera.framework.exception.IException;
import net.pridera.framework.imgload.ImageCache;
import net.pridera.framework.imgload.ImageFetcher;

public class MovieInfoActivity extends BaseActivity implements
View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Request code passed to startActivityForResult when opening MediaPlayerActivity.
	 */
	private final static int PLAY_MOVIE = 1000;
	
	/**
	 * Read from the "source" extra, defaulting to 2 when absent, and forwarded unchanged to the
	 * player.
	 */
	private int mSource;
	
	private Button mBtnBack = null;
	
	private TextView mTextUrlError = null;
	
	private LinearLayout mLayoutMoiveInfo = null;
	
	private TextView mTextTitle = null;
	
	private TextView mTextPlayCount = null;
	
	private TextView mTextInfo = null;
	
	private TextView mTextFileName = null;
	
	private Button mBtnGotoPlayMovie = null;

	private RelativeLayout mLayoutFav = null;
	
	private ImageView mIconFav = null;
	
	private TextView mTextFavCount = null;
	
	private TextView mTextFavCountUnit = null;
	
	private RelativeLayout mLayoutShare = null;
	
	private TextView mTextShareCount = null;
	
	private RelativeLayout mLayoutPeak = null;
	
	private ImageView mIconPeak = null;
	
	private TextView mTextPeakCount = null;
	
	private TextView mTextPeakCountUnit = null;
	
	private TextView mTextLinkInfo = null;
	
	private ListView mListViewLink = null;
	private MyListViewAdapter myAdapter = null;
	
	private RelativeLayout mLayoutAdInfo = null;
	
	private ImageView mImgAdInfo = null;
	
	private ListEntity mListEntity = null;
	
	/**
	 * URL of the most recent play-info request; starts as the entity's own play URL and is
	 * replaced when a link row is tapped.
	 */
	private String mCurGetRequestPlayUrl = null;
	
	private boolean mIsChangeSaved = false; //判断是否有改变了提交服务器的数据(收藏\取消收藏\点赞\取消点赞)
	
	/**
	 * Stays true until loadMoiveInfo first runs; while true, a failed info request also shows the
	 * URL error text, and the value is saved so onCreate knows whether to refetch after
	 * recreation.
	 */
	private boolean mIsFirstGetRequest = true; // 初次请求发生异常,错误提示
	
	private ImageFetcher mImgAdInfoFetcher = null;
	
	private CustomerPlayInfoController mCustomerPlayInfoController = null;		// 播放信息
	private CustomerSetFavController mCustomerSetFavController = null;			// 设置收藏
	private CustomerSetPeakController mCustomerSetPeakController = null;		// 设置点赞
	private SocialReportShareController mSocialReportShareController = null;	// 提交分享报告
	
	/**
	 * The progress dialog currently shown for a fav or peak submit; null when none is showing.
	 */
	private ProgressDialog pd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movieinfo);
		
		Intent intent = getIntent();
		mSource = intent.getIntExtra("source", 2);
		mListEntity = (ListEntity)intent.getSerializableExtra("list_entity");
		// A null link list is replaced by an empty one so the adapter's getCount and the size
		// check in loadMoiveInfo never meet null.
		if(mListEntity.getListItemArray() == null){
			ArrayList<ListEntity> newList = new ArrayList<ListEntity>();
			mListEntity.setListItemArray(newList);
		}
		
		mCurGetRequestPlayUrl = mListEntity.getPlayUrl();
		
		//title 
		TextView txtTitle = (TextView)findViewById(R.id.comm_txt_title);
		txtTitle.setText("试题讲解");
		mBtnBack = (Button)findViewById(R.id.comm_btn_left);
		mBtnBack.setOnClickListener(this);
		
		// 该播放链接可能有问题
		mTextUrlError  = (TextView)findViewById(R.id.txt_url_error);
		mTextUrlError.setVisibility(View.INVISIBLE);
		mLayoutMoiveInfo = (LinearLayout)findViewById(R.id.layout_moiveinfo);
		mLayoutMoiveInfo.setVisibility(View.INVISIBLE);
		
		mTextTitle = (TextView)findViewById(R.id.text_title);
		mTextPlayCount = (TextView)findViewById(R.id.text_playcount);
		mTextInfo = (TextView)findViewById(R.id.text_info);
		mTextFileName = (TextView)findViewById(R.id.text_filename);
		
		mBtnGotoPlayMovie = (Button)findViewById(R.id.info_gotoplay);
		mBtnGotoPlayMovie.setOnClickListener(this);
		mLayoutFav = (RelativeLayout)findViewById(R.id.layout_fav);
		mLayoutFav.setOnClickListener(this);
		mIconFav = (ImageView)findViewById(R.id.icon_fav);
		mTextFavCount = (TextView)findViewById(R.id.text_favcount);
		mTextFavCountUnit = (TextView)findViewById(R.id.text_favcount_unit);
		mLayoutShare = (RelativeLayout)findViewById(R.id.layout_share);
		mLayoutShare.setOnClickListener(this);
		mTextShareCount = (TextView)findViewById(R.id.text_sharecount);
		mLayoutPeak = (RelativeLayout)findViewById(R.id.layout_peak);
		mLayoutPeak.setOnClickListener(this);
		mIconPeak = (ImageView)findViewById(R.id.icon_peak);
		mTextPeakCount = (TextView)findViewById(R.id.text_peakcount);
		mTextPeakCountUnit = (TextView)findViewById(R.id.text_peakcount_unit);
		
		mTextLinkInfo = (TextView)findViewById(R.id.text_link_info);
		
		mListViewLink = (ListView)findViewById(R.id.list_switch);
		myAdapter = new MyListViewAdapter(this,mListEntity.getListItemArray());
		mListViewLink.setAdapter(myAdapter);
		mListViewLink.setOnItemClickListener(this);
		
		mLayoutAdInfo = (RelativeLayout)findViewById(R.id.layout_adinfo);
		mLayoutAdInfo.setOnClickListener(this);
		mImgAdInfo = (ImageView)findViewById(R.id.img_adinfo);
		
		// After recreation, onRestoreInstanceState restores the entity and redraws the screen, so
		// the info request is sent only on a fresh start or while no info has loaded yet.
		if(savedInstanceState == null || savedInstanceState.getBoolean("isfirstgetrequest")){
			// The info request is sent only when the play URL contains the check-code URL from
			// SP_AppStatus; otherwise the error text appears and the info panel stays hidden.
			if(mListEntity.getPlayUrl().contains(SP_AppStatus.getCheckCodeUrl())){
				mCustomerPlayInfoController = new CustomerPlayInfoController();
				showMsgToast("正在获取数据,请稍等");
				mCustomerPlayInfoController.sendPlayInfo(new UpdatePlayInfo(), 
						mCurGetRequestPlayUrl,SP_AppStatus.getSocialId());
			}else{
				mTextUrlError.setVisibility(View.VISIBLE);
			}
		}
		
		// onResume, onPause and onDestroy all use this fetcher without a null check, so it must be
		// created here on every start.
		initImgAdInfoFetcher();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-enables image tasks that onPause told to stop early.
		mImgAdInfoFetcher.setExitTasksEarly(false);
		
		// The flag is cleared before reporting so that a later resume does not report the same
		// share a second time.
		if(ShareDataKeeper.readNeedReportService(getApplicationContext()) == true){
			ShareDataKeeper.setNeedReportService(getApplicationContext(), false);
			reportShare();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops pending image loads early and writes cached images out while the screen is not
		// visible.
		mImgAdInfoFetcher.setExitTasksEarly(true);
		mImgAdInfoFetcher.flushCache();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mImgAdInfoFetcher.closeCache();
		
		// Each controller is created lazily, so only those actually used have tasks to cancel.
		if(mCustomerPlayInfoController != null){
			mCustomerPlayInfoController.cancelAllTasks();
		}
		
		if(mCustomerSetFavController != null){
			mCustomerSetFavController.cancelAllTasks();
		}
		if(mCustomerSetPeakController != null){
			mCustomerSetPeakController.cancelAllTasks();
		}
		if(mSocialReportShareController != null){
			mSocialReportShareController.cancelAllTasks();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comm_btn_left:
		{
			// back
			Intent intentResult = new Intent();
			Bundle bundleResult = new Bundle();
			// The caller reads "ifchangeSaved" to learn whether any fav or peak toggle reached the
			// server during this visit.
			bundleResult.putBoolean("ifchangeSaved", mIsChangeSaved);
			intentResult.putExtras(bundleResult);
			setResult(RESULT_OK, intentResult);
			finish();
		}
		break;
		case R.id.info_gotoplay:
		{	
			// 观看
			Intent intentPlayer = new Intent(this, MediaPlayerActivity.class);
			Bundle bundlePlayer = new Bundle();
			bundlePlayer.putInt("source", mSource);
			bundlePlayer.putSerializable("listinfo", mListEntity);
			intentPlayer.putExtras(bundlePlayer);
			startActivityForResult(intentPlayer, PLAY_MOVIE);
		}
		break;
		case R.id.layout_fav:
		{
			// Created on the first tap and reused afterwards; the UpdateSetFav callback decides
			// from the entity's current favId whether the result was an add or a removal.
			if(mCustomerSetFavController == null){
				mCustomerSetFavController = new CustomerSetFavController();
			}
			startPd("操作提示","数据提交中,请稍候");
			mCustomerSetFavController.sendSetFav(new UpdateSetFav(), mListEntity.getFavId(), 
					SP_AppStatus.getSocialId(), String.valueOf(mListEntity.getQrId()));
		}
		break;
		case R.id.layout_share:
		{
			// share
			Intent intentShare = new Intent(this, ShareChooseActivity.class);
			Bundle bundleShare = new Bundle(); 
			// String.valueOf turns a null play URL into the text "null" rather than throwing, and
			// the suffix is appended to whatever URL the entity holds.
			bundleShare.putString("webview_url", 
					new StringBuilder(String.valueOf(mListEntity.getPlayUrl())).append("&isr=4").toString());
			bundleShare.putSerializable("list_entity", mListEntity);
			intentShare.putExtras(bundleShare);
			startActivity(intentShare);
		}
			break;
		case R.id.layout_peak:
		{
			if(mCustomerSetPeakController == null){
				mCustomerSetPeakController = new CustomerSetPeakController();
			}
			startPd("操作提示","数据提交中,请稍候");
			mCustomerSetPeakController.sendSetPeak(new UpdateSetPeak(), mListEntity.getPeakId(), 
					SP_AppStatus.getSocialId(), String.valueOf(mListEntity.getQrId()));
		}
		break;
		case R.id.layout_adinfo:
		{
			// Tapping the ad area does nothing when the entity carries no ad entity.
			if(mListEntity.getAdEntity() != null){
				Intent intentWeb = new Intent(); 
				intentWeb.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(mListEntity.getAdEntity().getAdTarget());
				intentWeb.setData(content_url);	
				startActivity(intentWeb);
			}
		}
			break;
		default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes the current entity's link list; the response replaces mListEntity
		// entirely, so the link list shown afterwards is the new entity's.
		mCurGetRequestPlayUrl = mListEntity.getListItemArray().get(position).getPlayUrl();
		showMsgToast("正在获取数据,请稍等");
		if(mCustomerPlayInfoController == null){
			mCustomerPlayInfoController = new CustomerPlayInfoController();
		}
		// mIsFirstGetRequest is usually false by now, so a failure here only shows a toast and
		// keeps the previous info on screen.
		mCustomerPlayInfoController.sendPlayInfo(new UpdatePlayInfo(), 
				mCurGetRequestPlayUrl,SP_AppStatus.getSocialId());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Keys here must match those read in onRestoreInstanceState and the "isfirstgetrequest"
		// check in onCreate.
		outState.putSerializable("listinfo", mListEntity);
		outState.putString("curplayurl", mCurGetRequestPlayUrl);
		outState.putBoolean("ischangesaved", mIsChangeSaved);
		outState.putBoolean("isfirstgetrequest", mIsFirstGetRequest);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		mListEntity = (ListEntity)savedInstanceState.getSerializable("listinfo");
		mCurGetRequestPlayUrl = savedInstanceState.getString("curplayurl");
		mIsChangeSaved = savedInstanceState.getBoolean("ischangesaved");
		mIsFirstGetRequest = savedInstanceState.getBoolean("isfirstgetrequest");
		// Redraws the screen from the restored entity once info has loaded; onCreate skipped the
		// network request in this case.
		if(!mIsFirstGetRequest){
			loadMoiveInfo();
		}
	}
	
	private void initImgAdInfoFetcher(){
		// Images are decoded to the pic_max_width dimension, and the memory cache is capped at a
		// quarter of the app's memory share.
		int thumbImgWidth = getResources().getDimensionPixelSize(R.dimen.pic_max_width);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "pic_adinfo");
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImgAdInfoFetcher = new ImageFetcher(this,thumbImgWidth);
		mImgAdInfoFetcher.addImageCache(cacheParams);
		mImgAdInfoFetcher.setImageFadeIn(false);
	}
	
	private void loadMoiveInfo(){
		mTextUrlError.setVisibility(View.INVISIBLE);
		// Marks the first load as done, so later request errors no longer reveal the URL error
		// text.
		mIsFirstGetRequest = false;
		mLayoutMoiveInfo.setVisibility(View.VISIBLE);
		mTextTitle.setText(mListEntity.getTitle());
		mTextPlayCount.setText(getStringCount(mListEntity.getPlayCount()));
		// Builds "book | gradesubject"; grade and subject are joined with no separator, and the
		// link rows use the same format.
		String info = new StringBuilder().append(mListEntity.getBookName())
				.append(" | ").append(mListEntity.getGrade())
				.append(mListEntity.getSubject()).toString();
		mTextInfo.setText(info);
		mTextFileName.setText(mListEntity.getResourceName());
		
		mTextFavCount.setText(getStringCount(mListEntity.getFavCount()));
		// A null or empty favId means not yet faved, shown with the plain icon and blue unit text;
		// any other value shows the faved icon and gray text.
		if(mListEntity.getFavId() == null || mListEntity.getFavId().length() == 0){
			mIconFav.setImageResource(R.drawable.icon_info_fav);
			mTextFavCountUnit.setTextColor(getResources().getColor(R.color.font_blue));
		}else{
			mIconFav.setImageResource(R.drawable.icon_info_faved);
			mTextFavCountUnit.setTextColor(getResources().getColor(R.color.font_gray));
		}
		// 分享数(滞后更新)
		mTextShareCount.setText(getStringCount(mListEntity.getShareCount()));
		mTextPeakCount.setText(getStringCount(mListEntity.getPeakCount()));
		if(mListEntity.getPeakId() == null || mListEntity.getPeakId().length() == 0){
			mIconPeak.setImageResource(R.drawable.icon_info_peak);
			mTextPeakCountUnit.setTextColor(getResources().getColor(R.color.font_blue));
		}else{
			mIconPeak.setImageResource(R.drawable.icon_info_peaked);
			mTextPeakCountUnit.setTextColor(getResources().getColor(R.color.font_gray));
		}
		
		// The link header is shown only when there is at least one linked entity.
		if(mListEntity.getListItemArray().size() > 0){
			mTextLinkInfo.setVisibility(View.VISIBLE);
		}
		else{
			mTextLinkInfo.setVisibility(View.INVISIBLE);
		}
		// Hands the entity's current list to the adapter, which is needed because UpdatePlayInfo
		// may have replaced mListEntity with a new list object.
		myAdapter.refresh(mListEntity.getListItemArray());
		
		if(mListEntity.getAdEntity() != null){
			mImgAdInfoFetcher.loadImage(mListEntity.getAdEntity().getAdUrl(), mImgAdInfo);
		}
	}
	
	/**
	 * Clamps a count for display: -5 gives "0", 42 gives "42", and 100000 gives "99999+".
	 */
	private String getStringCount(int aCount){
		String result = null;
		if (aCount < 0){result = "0";}
		else if(aCount > 99999){result = "99999+";}
		else{result = String.valueOf(aCount);}
		return result;
	}
	
	private void startPd(String title,String message){
		pd=ProgressDialog.show(this, title, message);
		// The user may cancel the dialog with back; cancelling calls cancelSetFav when a fav
		// controller exists.
		pd.setCancelable(true);
		pd.setIndeterminate(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(mCustomerSetFavController != null){
				mCustomerSetFavController.cancelSetFav();
			}
		}});
	}
	
	private void dismissPd(){
		// Safe to call when no dialog is showing, since pd is cleared after each dismissal.
		if(pd != null){
			pd.dismiss();
			pd = null;
		}
	}
	
	private void reportShare(){
		if(mSocialReportShareController == null){
			mSocialReportShareController = new SocialReportShareController();
		}
		showMsgToast("数据更新中...");
		// The authorize id and share URL are read from ShareDataKeeper at report time, together
		// with the entity's qrId.
		String curAuthorizeId = ShareDataKeeper.readAuthorizeId(getApplicationContext());
		String shareUrl = ShareDataKeeper.readShareUrl(getApplicationContext());
		mSocialReportShareController.sendReportShare(new UpdateShareView(), 
				SP_AppStatus.getSocialId(), curAuthorizeId, 
				String.valueOf(mListEntity.getQrId()), shareUrl);
	}
	
	class UpdatePlayInfo extends BaseController.CommonUpdateViewAsyncCallback<CustomerPlayInfoRequest>{
		@Override
		public void onPostExecute(CustomerPlayInfoRequest result){
			// The response entity replaces the current one wholesale, including its fav and peak
			// ids, counts, link list and ad.
			mListEntity = result.mListEntity;
			loadMoiveInfo();
		}

		@Override
		public void onException(IException ie) {
			showErrorToast(ie);
			// A failure before any info has loaded marks the URL as faulty; later failures only
			// toast.
			if(mIsFirstGetRequest == true){
				mTextUrlError.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class UpdateSetFav extends BaseController.CommonUpdateViewAsyncCallback<CustomerSetFavRequest >{
		@Override
		public void onPostExecute(CustomerSetFavRequest result){
			dismissPd();
			String favid = mListEntity.getFavId();
			int favCount = mListEntity.getFavCount();
			// Toggles locally from the state before the request: with favId "" and count 3, favId
			// becomes result.mFavId and count 4; with a favId set and count 0, count drops to -1
			// and is clamped to 0 while favId becomes "".
			if(favid == null || favid.equals("")){
				mListEntity.setFavId(result.mFavId);
				favCount += 1;
				showMsgToast("收藏成功");
			}else{
				mListEntity.setFavId("");
				showMsgToast("取消收藏成功");
				favCount -= 1;
				if(favCount < 0){
					favCount = 0;
				}
			}
			mListEntity.setFavCount(favCount);
			// Set only on success, so the caller is told about changes only after the server
			// accepted one.
			mIsChangeSaved = true;
			loadMoiveInfo();
		}

		@Override
		public void onException(IException ie) {
			dismissPd();
			showErrorToast(ie);
		}
	}
	
	class UpdateSetPeak extends BaseController.CommonUpdateViewAsyncCallback<CustomerSetPeakRequest >{
		@Override
		public void onPostExecute(CustomerSetPeakRequest result){
			dismissPd();
			String peaked = mListEntity.getPeakId();
			int peakCount = mListEntity.getPeakCount();
			// Same toggle rule as fav: an empty or null peakId means this was an add, so the count
			// rises by one; otherwise it is a removal clamped at zero.
			if(peaked == null || peaked.equals("")){
				mListEntity.setPeakId(result.mPeakId);
				peakCount += 1;
				showMsgToast("点赞成功");
			}else{
				mListEntity.setPeakId("");
				showMsgToast("取消点赞成功");
				peakCount -= 1;
				if(peakCount < 0){
					peakCount = 0;
				}
			}
			mListEntity.setPeakCount(peakCount);
			mIsChangeSaved = true;
			loadMoiveInfo();
		}

		@Override
		public void onException(IException ie) {
			dismissPd();
			showErrorToast(ie);
		}
	}
	
	class UpdateShareView extends BaseController.CommonUpdateViewAsyncCallback<SocialReportShareRequest>{

		@Override
		public void onPostExecute(SocialReportShareRequest result) {
			String AuthorizeName = ShareDataKeeper.readAuthorizeName(getApplicationContext());
			// A null authorize name is shown as the text "null" by String.valueOf.
			showMsgToast(new  StringBuilder(String.valueOf(AuthorizeName)).append("分享成功").toString());
			int shareCount = mListEntity.getShareCount();
			// The count rises by one only after the report succeeds, and the redraw then shows the
			// new number.
			shareCount += 1;
			mListEntity.setShareCount(shareCount);
			loadMoiveInfo();
		}

		@Override
		public void onException(IException ie) {}
	}
	
	/**
	 * Holds a reference to the entity's link list rather than a copy, so refresh must be called
	 * after the entity is replaced.
	 */
	class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private ArrayList<ListEntity> mList = null;
		
		public MyListViewAdapter(Context context , ArrayList<ListEntity> list){
			mInflater = LayoutInflater.from(context);
			mList = list;
		}
		
		public void refresh(ArrayList<ListEntity> list){
			mList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled: a new row is inflated only when no view is supplied, and the
			// Holder saved in its tag avoids repeated findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.linkinfo_item, null);
				holder.txtInfo = (TextView)convertView.findViewById(R.id.txt_info);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
	
			String info = new  StringBuilder().append(mList.get(position).getBookName())
					.append(" | ").append(mList.get(position).getGrade())
					.append(mList.get(position).getSubject()).toString();
			holder.txtInfo.setText(info);
			return convertView;
		}
		
		class Holder{
			TextView txtInfo;
		}
	}
	
}
