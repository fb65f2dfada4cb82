/*
 * Supplies a list view with one cell per string in the character array, showing each string in a
 * TextView inflated from the keyboard character layout. Recycled cells are reused, and each cell's
 * TextView lookup is cached in a holder kept as the view's tag.
 */
package com.valnevio.babygame.keyboardGame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnevio.babygame.R;

/**
 * Custom adapter for the keyboard characters.
 */
class KeyboardAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mCharactersList;

    KeyboardAdapter(Context context, String[] charactersList) {
        mContext = context;
        mCharactersList = charactersList;
    }

    @Override
    public int getCount() {
        return mCharactersList.length;
    }

    @Override
    public String getItem(int position) {
        return mCharactersList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.game_keyboard_character_layout, parent, false);
        }
        // A recycled view already carries its holder in its tag, while a freshly inflated one gets
        // a holder created and attached here. This way findViewById runs once per inflated view
        // rather than on every bind.
        KeyboardHolder keyboardHolder = (KeyboardHolder) view.getTag();
        if (keyboardHolder == null) {
            keyboardHolder = new KeyboardHolder(view);
            view.setTag(keyboardHolder);
        }

        keyboardHolder.mCharacterTextView.setText(getItem(position));

        return view;
    }

    private class KeyboardHolder {
        private TextView mCharacterTextView;

        KeyboardHolder(View view) {
            mCharacterTextView = view.findViewById(R.id.character_textView);
        }
    }
}
