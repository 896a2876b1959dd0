/*
 * Binds a list of ContentInfo entries to list rows and turns row clicks into listener callbacks.
 * getView inflates or reuses a row and sets its icon, title and button visibility by the kind of
 * entry: previous folder, fixed folder, plain folder, image or PDF file, or movie. It tags each
 * clickable view with its position. Click handlers read the position back from the tag and pass it
 * to the IContentAdapterListener given to setListener. All handlers share one last-click time, so
 * a click within 1500 ms of the previous handled one is ignored on every row and button.
 */
package com.galredor.moafactory.ui.list.content.server.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galredor.moafactory.R;
import com.galredor.moafactory.common.GlobalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentAdapter extends BaseAdapter {
	/**
	 * Every callback gets the row position; play and menu also get the clicked button, and share
	 * gets the entry's mFolder and mName rather than its display alias.
	 */
	public interface IContentAdapterListener {
		void onSelectedItem(final int position);
		void onShareButtonClicked(final int position, final String folder, final String file);
		void onPlayButtonClicked(final int position, final View v);
		void onMenuButtonClicked(final int position, final View v);
	}

	/**
	 * Elapsed-realtime of the last handled click, shared by every row and button; starting at 0
	 * lets the first click through.
	 */
	private Long mLastClickTime = Long.valueOf(0L);
	private IContentAdapterListener mListener = null;
	private Context mContext = null;
	/**
	 * Wrapped by Collections.synchronizedList, so each single add, get, size or clear is atomic;
	 * getCount and getItem read it directly.
	 */
	public List< ContentInfo > mlist;

	public ContentAdapter(final Context context) {
		super();

		mlist = Collections.synchronizedList(new ArrayList< ContentInfo >());
		mContext = context;
	}

	public void setListener(final IContentAdapterListener listener) {
		mListener = listener;
	}
	public void clearAll() {
		mlist.clear();
	}

	/**
	 * Case-insensitive match of folder against the alias of folder entries only, skipping index
	 * except_no; a negative except_no skips nothing. Example: with entries [file "A", folder
	 * "docs"], isExistFolder("DOCS", -1) is true and isExistFolder("DOCS", 1) is false.
	 */
	public boolean isExistFolder(final String folder, final int except_no) {
		boolean exist_folder = false;

		for( int i = 0; i < mlist.size(); ++i ) {
			if( i == except_no ) {
				continue;
			}

			final ContentInfo info = mlist.get(i);
			if( info != null ) {
				if( info.mIsFolder == true ) {
					if( info.mAlais.equalsIgnoreCase(folder) == true ) {
						exist_folder = true;
					}
				}
			}
		}

		return exist_folder;
	}

	/**
	 * Same as isExistFolder, but only file entries count, so a folder with the same alias is no
	 * clash.
	 */
	public boolean isExistFile(final String file, final int except_no) {
		boolean exist_file = false;

		for( int i = 0; i < mlist.size(); ++i ) {
			if( i == except_no ) {
				continue;
			}

			final ContentInfo info = mlist.get(i);
			if( info != null ) {
				if( info.mIsFolder != true ) {
					if( info.mAlais.equalsIgnoreCase(file) == true ) {
						exist_file = true;
					}
				}
			}
		}

		return exist_file;
	}

	public void append( final ContentInfo info ) {
		mlist.add( info );
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	/**
	 * Unlike getAt in the other lists, a bad position throws IndexOutOfBoundsException here
	 * instead of returning null.
	 */
	@Override
	public ContentInfo getItem(int position) {
		return mlist.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// A recycled row is reused as it is, so every visibility, image and listener below has to
		// be set on each bind or it keeps the previous row's state.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.content_item, parent, false);
		}

		// Icon, title, file size and the item's buttons.
		final ImageView imageTitle = convertView.findViewById( R.id.id_imageview_title );
		final TextView textTitle = convertView.findViewById( R.id.id_text_title );
		final TextView textFilesize = convertView.findViewById( R.id.id_text_filesize );
		final Button buttonShare = convertView.findViewById( R.id.id_button_share );
		final Button buttonMovie = convertView.findViewById( R.id.id_button_play );
		final Button buttonMenu = convertView.findViewById( R.id.id_button_menu );
		final Button buttonFolder = convertView.findViewById( R.id.id_button_select );

		ContentInfo info = getItem(position);
		if (info != null) {
			// Everything is made visible first, since a recycled row may have views hidden by an
			// earlier bind; the branches below hide what this entry does not use.
			imageTitle.setVisibility(View.VISIBLE);
			textTitle.setVisibility(View.VISIBLE);
			textFilesize.setVisibility(View.VISIBLE);
			buttonShare.setVisibility(View.VISIBLE);
			buttonMenu.setVisibility(View.VISIBLE);
			buttonFolder.setVisibility(View.VISIBLE);

			textTitle.setText(info.mAlais);

			// Previous-folder rows show only icon and title; fixed folders also keep the select
			// arrow; plain folders keep size text and menu too. Share is hidden for every folder.
			if( info.mIsFolder == true ) {
				buttonFolder.setBackgroundResource(R.drawable.ic_arrow_forward);
				if( info.isPreviousFolder == true ) {
					imageTitle.setImageResource(R.drawable.ic_up_folder);
					textFilesize.setVisibility(View.GONE);
					buttonMenu.setVisibility(View.GONE);
					buttonFolder.setVisibility(View.GONE);
				} else if (info.isFixedFolder == true) {
					imageTitle.setImageResource(R.drawable.ic_folder);
					textFilesize.setVisibility(View.GONE);
					buttonMenu.setVisibility(View.GONE);
				} else {
					imageTitle.setImageResource(R.drawable.ic_folder);
				}

				buttonShare.setVisibility(View.GONE);

				// The handler reads the position from the tag when it is clicked, so a recycled
				// row reports the position of its latest bind.
				textTitle.setTag(position);
				textTitle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						long current_time = SystemClock.elapsedRealtime();
						// Debounce against the shared mLastClickTime: after a handled click at
						// 10,000 ms, one at 11,000 ms (1,000 apart) is dropped and one at 11,600
						// ms (1,600 apart) is handled.
						if (current_time - mLastClickTime > 1500) {
							final int nClickedPosition = Integer.parseInt( v.getTag().toString() );
							Log.d("MOAFACTORY_LOG", "ContentAdapter::onClick(delete) position=" + nClickedPosition);

							// The listener is told only if one is set and the entry at the tagged
							// position is not null; the click time is updated either way.
							if( mListener != null ) {
								final ContentInfo info = getItem( nClickedPosition );
								if ( info != null ) {
									mListener.onSelectedItem(nClickedPosition);
								}
							}
							mLastClickTime = SystemClock.elapsedRealtime();
						}
					}
				});

				buttonFolder.setTag(position);
				buttonFolder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						long current_time = SystemClock.elapsedRealtime();
						if (current_time - mLastClickTime > 1500) {
							final int nClickedPosition = Integer.parseInt( v.getTag().toString() );
							Log.d("MOAFACTORY_LOG", "ContentAdapter::onClick(folder) position=" + nClickedPosition);

							if( mListener != null ) {
								final ContentInfo info = getItem( nClickedPosition );
								if ( info != null ) {
									mListener.onSelectedItem(nClickedPosition);
								}
							}
							mLastClickTime = SystemClock.elapsedRealtime();
						}
					}
				});
			} else {
				// A recycled folder row still holds its title and select listeners; a file has none.
				textTitle.setOnClickListener(null);
				buttonFolder.setOnClickListener(null);
				buttonFolder.setBackgroundResource(R.drawable.ic_none);
				imageTitle.setImageResource(R.drawable.ic_document);

				// Only names GlobalUtil reports as image or PDF keep a visible share button, which
				// passes folder and file name to onShareButtonClicked.
				if( GlobalUtil.isImageFile(info.mAlais) == true || GlobalUtil.isPDFFile(info.mAlais) == true ) {
					buttonShare.setTag(position);
					buttonShare.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View v ) {
							//공유하기 버튼

							long current_time = SystemClock.elapsedRealtime();
							if(current_time - mLastClickTime > 1500){
								final int nClickedPosition = Integer.parseInt( v.getTag().toString() );
								Log.d("MOAFACTORY_LOG", "ContentAdapter::onClick(share) position=" + nClickedPosition);

								if( mListener != null ) {
									final ContentInfo info = getItem( nClickedPosition );
									if ( info != null ) {
										mListener.onShareButtonClicked( nClickedPosition, info.mFolder, info.mName );
									}
								}
								mLastClickTime = SystemClock.elapsedRealtime();
							}
						}
					});
				} else {
					buttonShare.setVisibility(View.GONE);
				}
			}

			// The movie check runs for folders too, by alias; buttonMovie is the only view not
			// made visible above, so both branches set it.
			if( GlobalUtil.isMOVFile(info.mAlais) == true ) {
				buttonMovie.setVisibility(View.VISIBLE);
				buttonMovie.setTag( position );
				buttonMovie.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						long current_time = SystemClock.elapsedRealtime();
						if( (current_time - mLastClickTime) > 1500 ) {
							final int nClickedPosition = Integer.parseInt( v.getTag().toString() );
							Log.d("MOAFACTORY_LOG", "ContentAdapter::onClick(play) position=" + nClickedPosition);

							if( mListener != null ) {
								final ContentInfo info = getItem( nClickedPosition );
								if ( info != null ) {
									mListener.onPlayButtonClicked( nClickedPosition, v );
								}
							}
							mLastClickTime = SystemClock.elapsedRealtime();
						}
					}

				});

			} else {
				buttonMovie.setVisibility(View.GONE);
			}

			// The menu listener is set for every entry, including those whose menu button was just
			// hidden.
			buttonMenu.setTag( position );
			buttonMenu.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long current_time = SystemClock.elapsedRealtime();
					if( (current_time - mLastClickTime) > 1500 ) {
						final int nClickedPosition = Integer.parseInt( v.getTag().toString() );
						Log.d("MOAFACTORY_LOG", "ContentAdapter::onClick(delete) position=" + nClickedPosition);

						if( mListener != null ) {
							final ContentInfo info = getItem( nClickedPosition );
							if ( info != null ) {
								mListener.onMenuButtonClicked( nClickedPosition, v );
							}
						}
						mLastClickTime = SystemClock.elapsedRealtime();
					}
				}

			});
		} else {
			// A null entry leaves an empty row with every view hidden.
			imageTitle.setVisibility(View.GONE);
			textTitle.setVisibility(View.GONE);
			textFilesize.setVisibility(View.GONE);
			buttonShare.setVisibility(View.GONE);
			buttonMovie.setVisibility( View.GONE );
			buttonMenu.setVisibility( View.GONE );

			buttonFolder.setVisibility(View.GONE);

		}

		return convertView;
	}
}
