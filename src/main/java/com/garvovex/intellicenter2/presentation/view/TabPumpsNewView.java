/*
 * Shows every pump from the database as a tappable list under a "Pumps (n)" header, and opens a
 * detail screen for the pump that is tapped. The constructor inflates the layout, loads the pumps
 * and then registers on the Otto bus. Registration is repeated on attach and dropped on detach.
 * Each NotifyListEvent re-reads the pumps and hands the new list to the inner adapter. The adapter
 * builds a PumpStatus from the outer view's context for each row and sends clicks back to this
 * view through OnPumpItemClickListener.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.tabs.PumpDetailActivity;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TabPumpsNewView extends TabView  implements OnPumpItemClickListener{
    private final ViewGroup container;
    private List<Entity> listPumps;
    private PumpsSimpleAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout pumpLayout;
    private TextView pumpCount;
    private final Context context;

    public TabPumpsNewView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        this.context = context;
        initList();

        try {
            // Any exception from registering is swallowed, so the view is still built. Attaching
            // registers again; Otto refuses the repeat, which is swallowed there too.
            BusProvider.getUInstance().register(this);
        }catch (Exception e){

        }
    }
    /**
     * Nothing from the event is used here; the database alone decides what the list shows.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        // Bus events may arrive off the main thread, and the adapter may only be changed on it.
        // The list is replaced and the header count is updated to match it.
        getActivity().runOnUiThread(
                () -> {
                    List<Entity> pumps = getDB().getAllPumps();
                    pumpCount.setText("Pumps (" + pumps.size() + ")");
                    adapter.setList(pumps);
                }

        );
    }

    /**
     * This pairs with the unregister on detach, so a view that is removed and added again goes
     * back to receiving list events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            BusProvider.getUInstance().register(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Otto throws when an object that is not registered is unregistered; swallowing that keeps
        // detaching from failing, and super still runs after it.
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {

        }
        super.onDetachedFromWindow();
    }

    private void initList()
    {

        // The layout is inflated with attachToRoot false so that the container supplies layout
        // params, and then it is added to this view by hand below.
        LinearLayout tabView = (LinearLayout)LayoutInflater.from(getContext())
                .inflate(R.layout.tab_pumps_new, container, false);

        recyclerView = tabView.findViewById(R.id.recycler_view);


        pumpLayout = tabView.findViewById(R.id.pumpLayout);
        pumpCount = tabView.findViewById(R.id.pumpCount);

        addView(tabView);

        listPumps = getDB().getAllPumps();

        pumpCount.setText("Pumps (" + listPumps.size() + ")");

        // The adapter holds the same list object as listPumps until the first setList replaces it;
        // this view is passed in as the click listener.
        adapter = new PumpsSimpleAdapter(listPumps, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        recyclerView.addItemDecoration(new DefaultItemDecorator(getActivity()));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void updateView() {
        //intentionally blank
    }



    @Override
    public void onItemClicked(Entity pump, final int position) {
        // The row position is 0-based but is sent 1-based as a string, next to the row count:
        // tapping the third of five rows gives EXTRA_POS "3" and EXTRA_CNT "5".
        Intent intent = new Intent(getContext(), PumpDetailActivity.class);
        intent.putExtra("EXTRA_ENTITY", pump);
        intent.putExtra("EXTRA_POS", String.valueOf(position +1));
        intent.putExtra("EXTRA_CNT", String.valueOf(adapter.getItemCount()));

        getActivity().startActivity(intent);
    }


    public class PumpsSimpleAdapter extends RecyclerView.Adapter<PumpsSimpleAdapter.ViewHolder>
    {
        private List<Entity> list;

        private final OnPumpItemClickListener onItemClickListener;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView status;
            TextView details;


            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                status = itemView.findViewById(R.id.status);
                details = itemView.findViewById(R.id.pump_details);



            }

        }

        public PumpsSimpleAdapter(List<Entity> list, OnPumpItemClickListener onItemClickListener)
        {
            this.list = list;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public PumpsSimpleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pump_new_view, parent, false);

            return new PumpsSimpleAdapter.ViewHolder(view);

        }

        /**
         * The reference is swapped and every row is rebound, with no item-level diffing.
         */
        public void setList(List<Entity> list)
        {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Entity pump = list.get(position);

            holder.name.setText(pump.getName());

            // A fresh PumpStatus is made on every bind, using the outer view's context, to decide
            // the status colour and the detail text.
            PumpStatus pStat = new PumpStatus(context);


            if (pStat.isPumpPoweredOn(pump) ){
                holder.status.setBackgroundResource(R.drawable.round_circle_green);


            } else {
                holder.status.setBackgroundResource(R.drawable.round_circle_red);


            }

            holder.details.setText(pStat.getDescription(pump));


            // The lambda captures the position at bind time; notifyDataSetChanged in setList
            // rebinds the rows, so the captured positions are refreshed after each list change.
            holder.itemView.setOnClickListener(view -> {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClicked(pump, position);
                }
            });


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public List<Entity> getList() {
            return list;
        }
    }
}
