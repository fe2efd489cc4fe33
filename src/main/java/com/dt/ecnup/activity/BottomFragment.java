/*
 * Bottom bar of three buttons whose icons depend on whether a user id is stored. With none stored
 * it shows login and register images; otherwise it shows three other images and a green middle
 * button. Taps are reported to the host activity as index 1, 2 or 3 through BottomFragmentDelgate.
 */
package com.dt.ecnup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dt.ecnup.utils.SP_AppStatus;

public class BottomFragment extends BaseFragment {

	private Button _btnLeft;
	private Button _btnMiddle;
	private Button _btnRight;
	private ImageView _imgLeft;
	private ImageView _imgMiddle;
	private ImageView _imgRight;
	
	/**
	 * Implemented by the host activity; the index is 1 for the left button, 2 for the middle and 3
	 * for the right.
	 */
	public interface BottomFragmentDelgate {
        public void bottomFragmentDidSelected(int index);
    }
	
	private BottomFragmentDelgate _bottomFragmentDelgate;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the delegate.
        _bottomFragmentDelgate = (BottomFragmentDelgate)activity;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bottom_fragment, container, false);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Views are looked up in the activity's hierarchy and again on every resume, so the icons
		// reflect the stored user id each time the fragment returns to the foreground.
		_btnLeft = (Button) getActivity().findViewById(R.id.bottom_btn_1);
		_btnMiddle = (Button) getActivity().findViewById(R.id.bottom_btn_2);
		_btnRight = (Button) getActivity().findViewById(R.id.bottom_btn_3);
		_imgLeft = (ImageView) getActivity().findViewById(R.id.bottom_btnimg_1);
		_imgMiddle = (ImageView) getActivity().findViewById(R.id.bottom_btnimg_2);
		_imgRight = (ImageView) getActivity().findViewById(R.id.bottom_btnimg_3);
		
		if (TextUtils.isEmpty(SP_AppStatus.getUserId())) {
			_imgLeft.setImageResource(R.drawable.img_bar_login);
			_imgMiddle.setImageResource(R.drawable.img_bar_register);
			_imgRight.setImageResource(R.drawable.img_bar_weibologin);
			_btnMiddle.setBackgroundResource(R.drawable.style_btn_bar_register);
		} else {
			_imgLeft.setImageResource(R.drawable.img_bar_res);
			_imgMiddle.setImageResource(R.drawable.img_bar_code);
			_imgRight.setImageResource(R.drawable.img_bar_mine);
			_btnMiddle.setBackgroundResource(R.drawable.style_btn_bar_green);
		}
		
		// A new listener is attached on each resume, replacing the previous one.
		MyButtonClickListener clickListener = new MyButtonClickListener();
		_btnLeft.setOnClickListener(clickListener);
		_btnMiddle.setOnClickListener(clickListener);
		_btnRight.setOnClickListener(clickListener);
	}
	
	class MyButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Compares by identity with the buttons cached in onResume; a view matching none of
			// them sends nothing.
			Button button = (Button)v;
			
			if (button == _btnLeft)
				_bottomFragmentDelgate.bottomFragmentDidSelected(1);
			if (button == _btnMiddle) 
				_bottomFragmentDelgate.bottomFragmentDidSelected(2);
            if (button == _btnRight) 
            	_bottomFragmentDelgate.bottomFragmentDidSelected(3);
		}
		
	}
	
}
