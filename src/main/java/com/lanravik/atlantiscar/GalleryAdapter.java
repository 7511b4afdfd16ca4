/*
 * Binds gallery items to grid cells. When an image is tapped, it writes the chosen title into the
 * pipe-separated images cache for the selected sensor, then opens ManageIOLabelsActivity with that
 * title and sensor. Both caches are copied from GlobalVars when the adapter is built, held in
 * fields while taps edit them, and written back to GlobalVars just before the new activity starts.
 */
package com.lanravik.atlantiscar;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {


    private ArrayList<CreateGalleryList> galleryList;
    private Context context;
    private int sensorSel = 0;
    private String idsImagesChange = "";
    private String labelsCache = "";

    /**
     * The caches are snapshots taken here; later changes to the GlobalVars values are not seen by
     * this adapter.
     */
    public GalleryAdapter(Context context, ArrayList<CreateGalleryList> galleryListIn, int sensor ) {
        galleryList = galleryListIn;
        this.context = context;
        sensorSel = sensor;
        idsImagesChange = GlobalVars.getImagesEventsCache();
        labelsCache = GlobalVars.getLabelsCache();
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without attaching, because the RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.img.setImageResource(galleryList.get(position).getImage_ID());
        final int cont = position;

        // The listener is set again on every bind, so it always uses the position this holder was
        // last bound to.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try
                {
                    // A resource id of 0 is skipped, so such a cell does nothing when tapped.
                    if(galleryList.get(position).getImage_ID()!=0){
                        setIdsImagtges(cont);

                        Intent intentLabels = new Intent(context, ManageIOLabelsActivity.class);
                        intentLabels.putExtra("origin", "gallery");
                        intentLabels.putExtra("idImageChange", galleryList.get(cont).getImage_title());
                        intentLabels.putExtra("sensorChange", sensorSel);
                        GlobalVars.setImagesEventsCache(idsImagesChange);
                        // labelsCache is written back exactly as it was copied in the constructor;
                        // only the images cache carries the new choice.
                        GlobalVars.setLabelsCache(labelsCache);
                        Log.i("idImageID", String.valueOf(galleryList.get(cont).getImage_ID()));
                        Log.i("idImageSEN", String.valueOf(sensorSel));
                        // NEW_TASK is needed because GalleryActivity passes the application
                        // context, which cannot start an activity without this flag.
                        intentLabels.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentLabels);
                    }
           }
            catch (Exception e) { Log.i("catchGalleryAdapter", e.toString());
            }

            }
        });

    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    /**
     * Replaces one of three pipe-separated slots in idsImagesChange with the tapped title, chosen
     * by sensorSel 1, 2 or 3; any other value changes nothing. Example: "a|b|c" with sensorSel 2
     * and title "X" gives "a|X|c". Tokens after the third are dropped. StringTokenizer skips empty
     * slots, so "a||c" counts as only two tokens. With fewer than three tokens, nextToken throws
     * and the catch ends the update early.
     */
    private void setIdsImagtges(int position){
        try {
            StringTokenizer st = new StringTokenizer(idsImagesChange, "|");
            if (sensorSel == 1){
                st.nextToken();
                idsImagesChange = galleryList.get(position).getImage_title() + "|" + st.nextToken() + "|" + st.nextToken();
            }
            else if (sensorSel == 2){
                idsImagesChange = st.nextToken() + "|" + galleryList.get(position).getImage_title();
                st.nextToken();
                idsImagesChange = idsImagesChange + "|" + st.nextToken();
            }
            else if (sensorSel == 3){
                idsImagesChange = st.nextToken() + "|" + st.nextToken() + "|" + galleryList.get(position).getImage_title();
            }
        }catch (Exception e){}
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView img;

        public ViewHolder(View view) {
            super(view);

            img = (ImageView) view.findViewById(R.id.img);
        }
    }
}
