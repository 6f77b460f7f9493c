/*
 * Builds and refreshes the pool chemistry tab, which shows IntelliChem cards (pH, ORP, water
 * balance, salt and manual readings) and IntelliChlor cards (output, super chlorinate, salt) for
 * each body read from the database. The two-argument constructor inflates the tab layout, caches
 * its section containers and headers, and then calls populateChemistryContainers. That method
 * clears both detail containers and rebuilds them body by body, using the per-body builders for
 * SINGLE and DUAL panels and the shared builders for SHARE panels. While the view is attached to a
 * window it listens on the UI bus and rebuilds on the main thread whenever a CHEM entity changes.
 * Every control is enabled only when the user has chemistry access and the device has not lost
 * communication.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.model.Notifications;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TabChemistryView extends TabView {

    /**
     * Field initializers run after super(context) returns, so getContext() is already set when
     * these helpers are created.
     */
    private final Security security = new Security(getContext());
    private final Notifications notifications = new Notifications(getContext());
    /* PARAM CHEM*/
    //LinearLayout
    private LinearLayout intelliChemContainer;
    private LinearLayout intelliChemDetailsContainer;
    //TextView
    private TextView intelliChemContainerHeader;

    /* PARAMS CHLOR*/
    //LinearLayout
    private LinearLayout intelliChlorContainer;
    private LinearLayout intelliChlorDetailsContainer;
    //TextView
    private TextView intelliChlorContainerHeader;
    /**
     * Holds the header's original text colors from the layout, so that a header turned red for
     * lost communication can be put back on the next rebuild.
     */
    private ColorStateList intelliChlorHeaderColors;
    private TextView tvNoDevices;

    //Params
    private ViewGroup container;

    /**
     * This constructor does not inflate anything, so the cached layout fields stay null; only the
     * two-argument constructor builds the tab.
     */
    public TabChemistryView(Context context) {
        super(context);
    }

    public TabChemistryView(Context context, ViewGroup container) {
        super(context);
        // The parent is stored before initLayout runs because inflation uses it for layout
        // parameters without attaching to it (attachToRoot is false).
        this.container = container;
        initLayout();
    }

    /**
     * Every view lookup must finish before populateChemistryContainers is called, because that
     * method writes to all of these fields.
     */
    private void initLayout() {
        ScrollView root = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.tab_chemistry, container, false);

        intelliChemContainer = root.findViewById(R.id.intellichem_container);
        intelliChemContainerHeader = root.findViewById(R.id.intellichem_container_header);
        tvNoDevices = root.findViewById(R.id.tvNoDevices);

        intelliChemDetailsContainer = root.findViewById(R.id.intellichem_details_container);
        intelliChlorDetailsContainer = root.findViewById(R.id.intellichlor_details_container);

        intelliChlorContainer = root.findViewById(R.id.intellichlor_container);
        intelliChlorContainerHeader = root.findViewById(R.id.intellichlor_container_header);
        // Captured once, before any refresh can recolor the header, so the saved colors are the
        // layout defaults.
        intelliChlorHeaderColors = intelliChlorContainerHeader.getTextColors();


        addView(root);
        // The first fill happens right away, so the tab shows data before any bus event arrives.
        populateChemistryContainers();
    }

    /**
     * Registration is tied to the window lifecycle, so events are handled only while the tab is on
     * screen; no refresh happens while it is detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //Register only when view is displayed.
        BusProvider.getUInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //Unregister to avoid memory leaks.
        BusProvider.getUInstance().unregister(this);
    }


    /**
     * Rebuilds only when the changed entity's object type is CHEM; any other parameter change is
     * ignored. runOnUiThread keeps the view changes on the main thread whatever thread posted the
     * event, and nothing happens when no activity is available.
     */
    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        if (getActivity() != null && event.entity.getObjectType().equals("CHEM")) {
            try {
                getActivity().runOnUiThread(this::populateChemistryContainers);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Looks up each notified name in the database and checks that stored entity's type, not the
     * event copy. Names the database does not know are skipped. Example: an event naming a pump
     * and a chemistry controller sets found once and causes a single rebuild, not one per entity.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        boolean found = false;
        for (Entity entity : event.entities) {
            Entity newEntity = getDB().getEntity(entity.getObjectName());
            if (newEntity == null)
                continue;

            if (newEntity.getObjectType().equals("CHEM"))
                found = true;
        }

        // The rebuild runs at most once per event, after the whole list has been scanned.
        if (getActivity() != null && found) {
            try {
                getActivity().runOnUiThread(this::populateChemistryContainers);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Refreshes come only from the two bus handlers above.
     */
    @Override
    public void updateView() {
        //No need to update anything here. DB updates are handled above.
    }

    private String getSystemType() {
        return getDB().getFirstPanelType();
    }

    /**
     * Each section is shown only when the database holds at least one device of its kind. The "no
     * devices" text appears only when both lists are empty. Example: one IntelliChlor and no
     * IntelliChem hides the IntelliChem section, shows the IntelliChlor section and hides the
     * message.
     */
    private void populateChemistryContainers() {
        if (getDB().getAllChemistryIChem().size() == 0) {
            intelliChemContainer.setVisibility(View.GONE);
        } else {
            intelliChemContainer.setVisibility(View.VISIBLE);
        }
        if (getDB().getAllChemistryIChlor().size() == 0) {
            intelliChlorContainer.setVisibility(View.GONE);
        } else {
            intelliChlorContainer.setVisibility(View.VISIBLE);
        }

        if (getDB().getAllChemistryIChem().size() == 0 && getDB().getAllChemistryIChlor().size() == 0) {
            tvNoDevices.setVisibility(View.VISIBLE);
        } else {
            tvNoDevices.setVisibility(View.GONE);
        }

        // Both detail containers are emptied first, because the builders below only append;
        // without this, each refresh would add a second copy of every card.
        intelliChemDetailsContainer.removeAllViews();
        intelliChlorDetailsContainer.removeAllViews();

        List<Entity> bodyEntities = getDB().getAllBodies();

        // A panel type other than SINGLE, DUAL or SHARE matches no case, so the detail containers
        // stay empty while the section visibility set above still applies.
        switch (getSystemType()) {
            case "SINGLE":
            case "DUAL":
                for (Entity body : bodyEntities) {
                    addIntelliChemForSingle(body);
                    addIntelliChlorForSingle(body);
                }
                break;
            case "SHARE":
                for (Entity body : bodyEntities) {
                    addIntelliChemForShared(body);
                    addIntelliChlorForShared(body);
                }
                break;
        }

    }

    /**
     * Adds one IntelliChem card set for a body on a shared panel. It returns without adding
     * anything when the body has no IntelliChem.
     */
    private void addIntelliChemForShared(Entity body) {
        Entity chemEntity = getDB().getChemistryChemByBody(body.getObjectName());
        if (chemEntity == null)
            return;

        String body_name = "";
        // The BODY parameter lists the bodies the controller serves and falls back to "B1101" when
        // it is absent.
        String bodyDesc = chemEntity.getParamString("BODY", "B1101");

        // A controller serving both bodies is found once for the pool and once for the spa, so the
        // spa pass returns early and only one "Pool/Spa" card set is shown. Any other BODY value
        // leaves body_name empty, which gives the header " IntelliChem".
        if (bodyDesc.equals("B1101 B1202")) {
            if(body.getSubType().equals("SPA")) {
                return;
            }
            body_name = "Pool/Spa";
        } else if (bodyDesc.equals("B1101")) {
            body_name = "Pool";
        } else if (bodyDesc.equals("B1202")) {
            body_name = "Spa";
        }

        // The same params object is reused for every card added below: full width, with a 20-pixel
        // gap under each card.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 20;

        /* Add views and containers to the chemistry for shared layout*/
        View alkalinityStepperContainer = buildTitleAndStepper("Alkalinity", "Manually Input", "ALK", chemEntity, 1.0d, 25.0d, 800.0d);
        // Alkalinity and calcium hardness steppers move in steps of 1 between 25 and 800; cyanuric
        // acid runs from 0 to 201.
        View calciumHardnessStepperContainer = buildTitleAndStepper("Calcium Hardness", "Manually Input", "CALC", chemEntity, 1.0d, 25.0d, 800.0d);
        View cyanuricAcidStepperContainer = buildTitleAndStepper("Cyanuric Acid", "Manually Input", "CYACID", chemEntity, 1.0d, 0d, 201.0d);
        // The salt card stacks its title above the level (isChemistry true) and shows the first
        // real salt reading found for this body.
        View saltStepperContainer = buildSalt(chemEntity, true, getSaltValue(body));

        LinearLayout chemContainer1 = buildIntelliChemContainer(saltStepperContainer, 1.0f, alkalinityStepperContainer, 1.0f);
        LinearLayout chemContainer2 = buildIntelliChemContainer(calciumHardnessStepperContainer, 1.0f, cyanuricAcidStepperContainer, 1.0f);

        // The pH set point moves in steps of 0.1 between 7.0 and 7.6. Its row gives the set point
        // two thirds of the width and the tank level one third (weights 2 and 1).
        View phSetContainer = buildStepperAndGradientView("pH Set Level", "PHSET", "PHVAL", chemEntity, 0.1d, 7.0d, 7.6d, false);
        ControlTankLevel phTankContainer = new ControlTankLevel(getContext(), "PHTNK", chemEntity);
        phTankContainer.setMinimumHeight(phSetContainer.getMeasuredHeight());
        //If this is called within the constructor of the view, the measured height will be 0.
        LinearLayout phContainer = buildIntelliChemContainer(phSetContainer, 2.0f, phTankContainer, 1.0f);


        // The ORP set point moves in steps of 10 between 400 and 800, laid out two to one against
        // the ORP tank level like the pH row.
        View orpSetContainer = buildStepperAndGradientView("ORP Set Level", "ORPSET", "ORPVAL", chemEntity, 10.0d, 400.0d, 800.0d, true);
        ControlTankLevel orpTankContainer = new ControlTankLevel(getContext(), "ORPTNK", chemEntity);
        orpTankContainer.setMinimumHeight(orpSetContainer.getMeasuredHeight());
        LinearLayout orpContainer = buildIntelliChemContainer(orpSetContainer, 2.0f, orpTankContainer, 1.0f);

        TextView titleForChemDetails = new TextView(getContext());
        titleForChemDetails.setTextColor(getResources().getColor(android.R.color.white));
        titleForChemDetails.setTypeface(null, Typeface.BOLD);
        titleForChemDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleForChemDetails.setGravity(Gravity.CENTER);

        /* Test for device communication lost */
        String chemHeader = body_name + " IntelliChem";
        // A lost-communication device gets a suffix on its title and red text instead of white.
        if (notifications.isDeviceCommunicationLost(chemEntity.getObjectName())) {
            chemHeader += " (Communication Lost)";
            titleForChemDetails.setTextColor(Color.RED);
        }
        titleForChemDetails.setText(chemHeader);

        // The static section header is hidden because each controller card carries its own title.
        intelliChemContainerHeader.setVisibility(GONE);

        // Shared panels add the cards in this order: title, pH, ORP, water balance, then the two
        // manual-input rows.
        intelliChemDetailsContainer.addView(titleForChemDetails, params);
        intelliChemDetailsContainer.addView(phContainer, params);
        intelliChemDetailsContainer.addView(orpContainer, params);
        intelliChemDetailsContainer.addView(buildWaterBalance(chemEntity), params);
        intelliChemDetailsContainer.addView(chemContainer1, params);
        intelliChemDetailsContainer.addView(chemContainer2, params);
    }

    /**
     * Adds the IntelliChlor cards for a body on a shared panel. It returns when the body has no
     * chlorinator, or when the chlorinator serves both bodies and this is the spa pass, so shared
     * units appear once.
     */
    private void addIntelliChlorForShared(Entity body) {
        Entity chlorEntity = getDB().getChemistryChlorByBody(body.getObjectName());

        if (chlorEntity == null)
            return;
        /* Check the BODY param and adjust the header accordingly */
        String body_name = "";
        String chlorSource = chlorEntity.getParamString("BODY", "B1101");

        if (chlorSource.equals("B1101 B1202")
                && body.getSubType().equals("SPA")) {
            return;
        } else if (chlorSource.equals("B1101 B1202")) {
            body_name = "Pool/Spa";
        } else if (chlorSource.equals("B1101")) {
            body_name = "Pool";
        } else if (chlorSource.equals("B1202")) {
            body_name = "Spa";
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 20;

        /* A chlor shared between pool and spa is only displayed once.
         Check IntelliChlor BODY parameter
         - if Shared, only display one IntelliChlor.
		 */
        String systemType = getDB().getFirstPanelType();
        View intelliChlorContainer;
        View superChlorContainer;
        View saltContainer;

        // A chlorinator serving both bodies gets two output cards: PRIM labeled Pool (maximum 100)
        // and SEC labeled Spa (maximum 20). A single-body source gets only its own card. An
        // unrecognized BODY value adds no output card, but the super-chlorinate and salt cards
        // below are still added.
        if (chlorSource.equals("B1101 B1202")) {
            intelliChlorContainer = buildIntelliChlorForShared(body, "PRIM", "Pool");
            intelliChlorDetailsContainer.addView(intelliChlorContainer, params);
            intelliChlorContainer = buildIntelliChlorForShared(body, "SEC", "Spa");
            intelliChlorDetailsContainer.addView(intelliChlorContainer, params);
            body_name = "Pool/Spa";
        } else if (chlorSource.equals("B1101")) {
            intelliChlorContainer = buildIntelliChlorForShared(body, "PRIM", "Pool");
            intelliChlorDetailsContainer.addView(intelliChlorContainer, params);
            body_name = "Pool";
        } else if (chlorSource.equals("B1202")) {
            intelliChlorContainer = buildIntelliChlorForShared(body, "SEC", "Spa");
            intelliChlorDetailsContainer.addView(intelliChlorContainer, params);
            body_name = "Spa";
        }

        /* Test for device communication lost */
        String chlorHeader = body_name + " IntelliChlor";
        if (notifications.isDeviceCommunicationLost(chlorEntity.getObjectName())) {
            chlorHeader += " (Communication Lost)";
            intelliChlorContainerHeader.setTextColor(Color.RED);
        } else {
            // Restoring the saved colors undoes a red header left by an earlier refresh.
            intelliChlorContainerHeader.setTextColor(intelliChlorHeaderColors);
        }

        intelliChlorContainerHeader.setText(chlorHeader);

        superChlorContainer = buildSuperChlor(chlorEntity);
        intelliChlorDetailsContainer.addView(superChlorContainer, params);


        // A stored salt value of "0" is shown as "--", the same as a missing value.
        String saltEntityValue = chlorEntity.getParamString("SALT", "--");
        saltContainer = buildSalt(chlorEntity, false, !saltEntityValue.equals("0") ? saltEntityValue : "--");
        intelliChlorDetailsContainer.addView(saltContainer, params);
    }

    /**
     * Adds the IntelliChem cards for one body on a SINGLE or DUAL panel, titled with the body's
     * SNAME. It returns when the body has no IntelliChem.
     */
    private void addIntelliChemForSingle(Entity body) {
        Entity chemEntity = getDB().getChemistryChemByBody(body.getObjectName());
        if (chemEntity == null)
            return;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 20;

        /* Add views and containers to the chemistry layout*/
        View saltStepperContainer = buildSalt(chemEntity, true, getSaltValue(body));
        View alkalinityStepperContainer = buildTitleAndStepper("Alkalinity", "Manually Input", "ALK", chemEntity, 1.0d, 25.0d, 800.0d);
        View calciumHardnessStepperContainer = buildTitleAndStepper("Calcium Hardness", "Manually Input", "CALC", chemEntity, 1.0d, 25.0d, 800.0d);
        View cyanuricAcidStepperContainer = buildTitleAndStepper("Cyanuric Acid", "Manually Input", "CYACID", chemEntity, 1.0d, 0d, 201.0d);

        LinearLayout chemContainer1 = buildIntelliChemContainer(saltStepperContainer, 1.0f, alkalinityStepperContainer, 1.0f);
        LinearLayout chemContainer2 = buildIntelliChemContainer(calciumHardnessStepperContainer, 1.0f, cyanuricAcidStepperContainer, 1.0f);

        View phSetContainer = buildStepperAndGradientView("pH Set Level", "PHSET", "PHVAL", chemEntity, 0.1d, 7.0d, 7.6d, false);
        ControlTankLevel phTankContainer = new ControlTankLevel(getContext(), "PHTNK", chemEntity);
        phTankContainer.setMinimumHeight(phSetContainer.getMeasuredHeight());
        //If this is called within the constructor of the view, the measured height will be 0.
        LinearLayout phContainer = buildIntelliChemContainer(phSetContainer, 2.0f, phTankContainer, 1.0f);

        // This set point uses the same range and step as the shared ORP card: 400 to 800 in steps
        // of 10.
        View orpSetContainer = buildStepperAndGradientView("ORP Set level", "ORPSET", "ORPVAL", chemEntity, 10.0d, 400.0d, 800.0d, true);
        ControlTankLevel orpTankContainer = new ControlTankLevel(getContext(), "ORPTNK", chemEntity);
        orpTankContainer.setMinimumHeight(orpSetContainer.getMeasuredHeight());
        LinearLayout orpContainer = buildIntelliChemContainer(orpSetContainer, 2.0f, orpTankContainer, 1.0f);

        TextView titleForChemDetails = new TextView(getContext());
        titleForChemDetails.setTextColor(getResources().getColor(android.R.color.white));
        titleForChemDetails.setTypeface(null, Typeface.BOLD);
        titleForChemDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleForChemDetails.setGravity(Gravity.CENTER);
        /* Test for device communication lost */

        String chemHeader = body.getParamString("SNAME") + " " + "IntelliChem";
        if (notifications.isDeviceCommunicationLost(chemEntity.getObjectName())) {
            chemHeader += " (Communication Lost)";
            titleForChemDetails.setTextColor(Color.RED);
        }
        titleForChemDetails.setText(chemHeader);

        intelliChemContainerHeader.setVisibility(GONE);

        // The per-body order differs from the shared order: water balance is placed last, after
        // the manual-input rows.
        intelliChemDetailsContainer.addView(titleForChemDetails, params);
        intelliChemDetailsContainer.addView(phContainer, params);
        intelliChemDetailsContainer.addView(orpContainer, params);
        intelliChemDetailsContainer.addView(chemContainer1, params);
        intelliChemDetailsContainer.addView(chemContainer2, params);
        intelliChemDetailsContainer.addView(buildWaterBalance(chemEntity), params);
    }

    /**
     * Picks the salt reading to show on an IntelliChem card. The chemistry controller's value
     * wins; the chlorinator's is used only when the controller has none, and "0" or "--" count as
     * no reading. Example: IntelliChem "0" and IntelliChlor "3200" gives "3200". Missing entities
     * on both sides give "--".
     */
    private String getSaltValue(Entity body) {
        Entity chlorEntity = getDB().getChemistryChlorByBody(body.getObjectName());
        Entity chemEntity = getDB().getChemistryChemByBody(body.getObjectName());
        String chemSaltValue;
        String chlorSaltValue;

        if (chemEntity != null) {
            chemSaltValue = chemEntity.getParamString("SALT", "--");
        } else {
            chemSaltValue = "--";
        }

        if (chlorEntity != null) {
            chlorSaltValue = chlorEntity.getParamString("SALT", "--");
        } else {
            chlorSaltValue = "--";
        }

        if (!chemSaltValue.equals("0") && !chemSaltValue.equals("--")) {
            return chemSaltValue;
        } else if (!chlorSaltValue.equals("0") && !chlorSaltValue.equals("--")) {
            return chlorSaltValue;
        }

        return "--";
    }

    /**
     * Adds the IntelliChlor output, super-chlorinate and salt cards for one body on a SINGLE or
     * DUAL panel. It returns when the body has no chlorinator.
     */
    private void addIntelliChlorForSingle(Entity body) {
        Entity chlorEntity = getDB().getChemistryChlorByBody(body.getObjectName());
        Entity chemEntity = getDB().getChemistryChemByBody(body.getObjectName());

        if (chlorEntity == null)
            return;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = 20;

        /* Check the IntelliChem "CHLOR" param. If the value is "ON",
        the chlor controls are not displayed. */
        if (chemEntity != null &&
                chemEntity.getParamString("CHLOR").equals("ON")) {
            // This hides the whole IntelliChlor section, not only this body's cards, and the
            // section stays hidden until populateChemistryContainers sets it visible again on the
            // next refresh.
            intelliChlorContainer.setVisibility(GONE);
            return;
        }

        /* Test for device communication lost */
        String chlorHeader = body.getParamString("SNAME") + " " + "IntelliChlor";
        if (notifications.isDeviceCommunicationLost(chlorEntity.getObjectName())) {
            chlorHeader += " (Communication Lost)";
            intelliChlorContainerHeader.setTextColor(Color.RED);
        } else {
            intelliChlorContainerHeader.setTextColor(intelliChlorHeaderColors);
        }
        intelliChlorContainerHeader.setText(chlorHeader);

        /*Since there will only be one chlorinator per body, we can force the entity param to be
         * PRIM for every pool body and SEC for every spa body.*/
        String bodyVal = "PRIM";
        if (Entity.isSpa(body)) {
            bodyVal = "SEC";
        }

        View intelliChlorContainer = buildIntelliChlor(body, bodyVal);
        intelliChlorDetailsContainer.addView(intelliChlorContainer, params);
        View superChlor = buildSuperChlor(chlorEntity);
        intelliChlorDetailsContainer.addView(superChlor, params);

        String saltEntityValue = chlorEntity.getParamString("SALT", "--");
        View saltContainer = buildSalt(chlorEntity,false, !saltEntityValue.equals("0") ? saltEntityValue : "--");
        intelliChlorDetailsContainer.addView(saltContainer, params);
    }

    /**
     * Builds the super-chlorinate card: a caption above the SUPER toggle for the chlorinator. The
     * toggle sits in a row whose weights sum to 5, and it takes 2 of them, centered.
     */
    private View buildSuperChlor(Entity chlorEntity) {
        /* Create the outer view that will display the white bg and the rounded corners */
        View outerContainer = View.inflate(getContext(), R.layout.container_white_rounded_corners, null);

        LinearLayout verticalLL = new LinearLayout(getContext());
        verticalLL.setOrientation(LinearLayout.VERTICAL);

        LinearLayout horizontalLL = new LinearLayout(getContext());
        horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLL.setGravity(Gravity.CENTER_HORIZONTAL);
        horizontalLL.setWeightSum(5);

        LinearLayout.LayoutParams fiveToOneRatioParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3);
        fiveToOneRatioParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams wrapContentParamsCenter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParamsCenter.gravity = Gravity.CENTER_HORIZONTAL;

        /*TextView that will be shown above the toggle.
        This view is a vertical heading and will show a specific description for the param it represents*/
        TextView superChlor = new TextView(getContext());
        superChlor.setTextColor(getResources().getColor(R.color.default_text));
        superChlor.setText("Super Chlorinate:");
        superChlor.setGravity(Gravity.CENTER_HORIZONTAL);

        //Stepper
        ControlNumberStepper controlNumberStepper = new ControlNumberStepper(getContext(), 1d, "TIMOUT", 1d, 96d, false);
        controlNumberStepper.setEntity(chlorEntity);

        ControlGenericCircuit controlGenericCircuit = new ControlGenericCircuit(getContext(), "SUPER");
        controlGenericCircuit.setEntity(chlorEntity);
        controlGenericCircuit.showToggleLabels();
        controlGenericCircuit.hideTitle();

        // The timeout stepper and the toggle are enabled together, only when the user has
        // chemistry access and the chlorinator still communicates.
        if (security.hasChemistryAccess() &&
                !notifications.isDeviceCommunicationLost(chlorEntity.getObjectName())) {
            controlNumberStepper.setEnabled(true);
            controlGenericCircuit.setEnabled(true);
        }
        else {
            controlNumberStepper.setEnabled(false);
            controlGenericCircuit.setEnabled(false);
        }

        LinearLayout.LayoutParams circuitParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        circuitParams.gravity = Gravity.CENTER_HORIZONTAL;

        horizontalLL.addView(controlGenericCircuit, circuitParams);
        verticalLL.addView(superChlor, wrapContentParamsCenter);
        verticalLL.addView(horizontalLL, wrapContentParamsCenter);

        //Add the main container, across the tile's width
        RelativeLayout container = outerContainer.findViewById(R.id.container);
        container.addView(verticalLL, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return outerContainer;
    }

    /**
     * Builds the output card for one body: the pool or spa icon on the left (one third of the
     * width) and, on the right, an "Output:" label over a stepper for the PRIM or SEC parameter.
     */
    private View buildIntelliChlor(Entity body, String bodyVal) {
        /* Create the outer view that will display the white bg and the rounded corners */
        View outerContainer = View.inflate(getContext(), R.layout.container_white_rounded_corners, null);

        ImageView imgContainer = new ImageView(getContext());
        // The stepper's upper limit is 100 for a pool and 20 for a spa; a body that is neither
        // keeps 100 and shows no icon.
        double maxSalt = 100d;
        /*Check the type of the body*/
        if (Entity.isPool(body)) {
            imgContainer.setImageResource(R.drawable.ic_pool_icon);
            imgContainer.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        } else if (Entity.isSpa(body)) {
            maxSalt = 20d;
            imgContainer.setImageResource(R.drawable.ic_spa_icon);
            imgContainer.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }

        LinearLayout verticalLL = new LinearLayout(getContext());
        verticalLL.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams wrapContentParamsVerticalCenter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParamsVerticalCenter.gravity = Gravity.TOP;

        LinearLayout.LayoutParams wrapContentParamsHorizontalCenter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParamsHorizontalCenter.gravity = Gravity.CENTER_VERTICAL;

        /*TextView that will be shown above the stepper.
        This view is a vertical heading and will show a specific description for the param it represents*/
        TextView outputLabel = new TextView(getContext());
        outputLabel.setText("Output: " + body.getName());
        outputLabel.setId(R.id.label);
        outputLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        ControlNumberStepper controlNumberStepper = new ControlNumberStepper(getContext(), 1d, bodyVal, 1d, maxSalt, false);
        // When the body has no chlorinator of its own, the one found through the body's SHARE
        // parameter is used.
        Entity body_chlor = getDB().getChemistryChlorByBody(body.getObjectName());
        if (body_chlor == null) {
            body_chlor = getDB().getChemistryChlorByBody(body.getParamString("SHARE"));
        }

        controlNumberStepper.setEntity(body_chlor);
        if (body_chlor.getObjectName() != null) {
            // Disabled when the user lacks chemistry access or the chlorinator has lost
            // communication; enabled otherwise.
            controlNumberStepper.setEnabled(!security.hasChemistryAccess() || notifications.isDeviceCommunicationLost(body_chlor.getObjectName()) ? false : true);
        }

        verticalLL.addView(outputLabel, wrapContentParamsVerticalCenter);
        verticalLL.addView(controlNumberStepper, wrapContentParamsHorizontalCenter);

        LinearLayout horizontalLL = new LinearLayout(getContext());
        horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLL.setWeightSum(3);

        LinearLayout.LayoutParams verticalLLParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        LinearLayout.LayoutParams imgLLParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        imgLLParams.gravity = Gravity.CENTER_VERTICAL;

        horizontalLL.addView(imgContainer, imgLLParams);
        horizontalLL.addView(verticalLL, verticalLLParams);

        //Add the main container
        RelativeLayout container = outerContainer.findViewById(R.id.container);
        container.addView(horizontalLL);
        return outerContainer;
    }

    /**
     * Same card as buildIntelliChlor, but the icon, label and salt limit come from the output
     * source text ("Pool" or "Spa", ignoring case) rather than from the body type. This is how a
     * dual-body chlorinator gets separate pool and spa cards from one body.
     */
    private View buildIntelliChlorForShared(Entity body, String bodyVal, String chlorOutputSource) {
        /* Create the outer view that will display the white bg and the rounded corners */
        View outerContainer = View.inflate(getContext(), R.layout.container_white_rounded_corners, null);

        ImageView imgContainer = new ImageView(getContext());
        double maxSalt = 100d;
        /*Check the output source of the IntelliChlor*/
        if (chlorOutputSource.equalsIgnoreCase("Pool")) {
            imgContainer.setImageResource(R.drawable.ic_pool_icon);
            imgContainer.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        } else if (chlorOutputSource.equalsIgnoreCase("Spa")) {
            maxSalt = 20d;
            imgContainer.setImageResource(R.drawable.ic_spa_icon);
            imgContainer.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        }

        LinearLayout verticalLL = new LinearLayout(getContext());
        verticalLL.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams wrapContentParamsVerticalCenter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParamsVerticalCenter.gravity = Gravity.TOP;

        LinearLayout.LayoutParams wrapContentParamsHorizontalCenter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentParamsHorizontalCenter.gravity = Gravity.CENTER_VERTICAL;

        /*TextView that will be shown above the stepper.
        This view is a vertical heading and will show a specific description for the param it represents*/
        TextView outputLabel = new TextView(getContext());
        outputLabel.setText("Output: " + chlorOutputSource);
        outputLabel.setId(R.id.label);
        outputLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        ControlNumberStepper controlNumberStepper = new ControlNumberStepper(getContext(), 1d, bodyVal, 1d, maxSalt, false);
        NextGenDB db = getDB();
        // With no database or body the stepper gets no entity, and its enabled state is left as
        // built.
        if (db != null && body != null) {
            Entity body_chlor = db.getChemistryChlorByBody(body.getObjectName());
            if (body_chlor == null) {
                body_chlor = db.getChemistryChlorByBody(body.getParamString("SHARE"));
            }
            controlNumberStepper.setEntity(body_chlor);

            controlNumberStepper.setEnabled(!security.hasChemistryAccess() || notifications.isDeviceCommunicationLost(body_chlor.getObjectName()) ? false : true);
        }
        verticalLL.addView(outputLabel, wrapContentParamsVerticalCenter);
        verticalLL.addView(controlNumberStepper, wrapContentParamsHorizontalCenter);

        LinearLayout horizontalLL = new LinearLayout(getContext());
        horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLL.setWeightSum(3);

        LinearLayout.LayoutParams verticalLLParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        LinearLayout.LayoutParams imgLLParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        imgLLParams.gravity = Gravity.CENTER_VERTICAL;

        horizontalLL.addView(imgContainer, imgLLParams);
        horizontalLL.addView(verticalLL, verticalLLParams);

        //Add the main container
        RelativeLayout container = outerContainer.findViewById(R.id.container);
        container.addView(horizontalLL);
        return outerContainer;
    }

    //Parameters
    //entity - Entity object with params to get values for this entity
    //isChemistry - stack the title above the level instead of placing them side by side
    //value - salt value to display
    private View buildSalt(Entity entity, boolean isChemistry, String value) {

        /* Create the outer view that will display the white bg and the rounded corners */
        View outerContainer = View.inflate(getContext(), R.layout.container_white_rounded_corners, null);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stacked layout: the title sits at the top and the level sits below whatever has id
        // R.id.label, which is why the title receives that id further down. Side-by-side layout:
        // the title is at the left, vertically centered, and the level is at the right.
        if (isChemistry) {
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            controlParams.addRule(RelativeLayout.BELOW, R.id.label);
            controlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);

            controlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        //Add the main container
        RelativeLayout container = outerContainer.findViewById(R.id.container);
        TextView saltTitle = new TextView(getContext());
        saltTitle.setTextColor(getResources().getColor(R.color.default_text));
        saltTitle.setText("Salt Level");
        saltTitle.setId(R.id.label);

        container.addView(saltTitle, titleParams);
        // The level control gets both the entity and the preselected display value, so callers
        // decide which salt reading is shown.
        ControlSaltLevel controlSaltLevel = new ControlSaltLevel(getContext(), "SALT", entity, value);

        // Salt cards show their alert text, unlike the water balance card below.
        controlSaltLevel.setAlertTextVisibility(true);

        container.addView(controlSaltLevel, controlParams);
        return outerContainer;
    }

    /* This will display the water balance section in the */
    /* IntelliChem Section Rather Than Chlorinator Section */
    private RelativeLayout buildWaterBalance(Entity entity) {
        /* Create the outer view that will display the white bg and the rounded corners */
        View outerContainer = View.inflate(getContext(), R.layout.container_white_rounded_corners, null);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);

        controlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //Add the main container
        RelativeLayout container = outerContainer.findViewById(R.id.container);
        TextView saltTitle = new TextView(getContext());
        saltTitle.setTextColor(getResources().getColor(R.color.default_text));
        saltTitle.setText("Water Balance");
        saltTitle.setId(R.id.label);

        container.addView(saltTitle, titleParams);
        // Shows the entity's QUALTY parameter centered in the card, with the "Water Balance" title
        // at the left and alert text hidden.
        ControlChemLevel controlChemLevel = new ControlChemLevel(getContext(), "QUALTY", entity);
        controlChemLevel.setAlertTextVisibility(false);
        container.addView(controlChemLevel, controlParams);
        return container;
    }

    /**
     * @param title            - Title above the number stepper e.g. "Alkalinity".
     * @param secondaryTitle   - Second label shown with the title e.g. "Manually Input".
     * @param param            - The param on the entity that we will send commands to. e.g. ALK
     * @param paramInfoStepCd  - step passed to the stepper e.g. 1.0d
     * @param paramInfoMinCd   - minimum value e.g. 25.0d
     * @param paramInfoMaxCd   - maximum value e.g. 800.0d
     */
    public View buildTitleAndStepper(String title, String secondaryTitle, String param, Entity entity, Double paramInfoStepCd, Double paramInfoMinCd, Double paramInfoMaxCd) {

        /* Inflate the outer container */
        View outerContainer = View.inflate(getContext(), R.layout.container_chemistry, null);

        TextView titleTv = outerContainer.findViewById(R.id.label);
        TextView titleTvSecond = outerContainer.findViewById(R.id.label_second);
        LinearLayout controlContainer = outerContainer.findViewById(R.id.control_container);

        titleTv.setText(title);
        titleTvSecond.setText(secondaryTitle);

        // The stepper writes to the named parameter on the given entity. It is enabled only when
        // the user has chemistry access and the device still communicates.
        ControlNumberStepper numberStepper = new ControlNumberStepper(getContext(),
                paramInfoStepCd,
                param,
                paramInfoMinCd,
                paramInfoMaxCd,
                true);
        numberStepper.setEntity(entity);
        numberStepper.setEnabled(security.hasChemistryAccess() &&
                !notifications.isDeviceCommunicationLost(entity.getObjectName()));

        controlContainer.addView(numberStepper);

        return outerContainer;
    }

    //Param
    /*
    title - The description that will be shown at the top.
    stepperParam - The name of the param we will send commands for.
    gradientLevelParam - The name of the param whose value the gradient level shows.
    paramInfoStepCd, paramInfoMinCd, paramInfoMaxCd - step, minimum and maximum passed to the stepper.
    */
    public View buildStepperAndGradientView(String title, String stepperParam, String gradientLevelParam, Entity entity,
                                            Double paramInfoStepCd, Double paramInfoMinCd, Double paramInfoMaxCd, boolean isOrp) {

        /* Inflate the outer container */
        View outerContainer = View.inflate(getContext(), R.layout.container_gradient_chem, null);

        // Inflates a card with a stepper area and a gradient area. The stepper sets stepperParam,
        // and the gradient displays gradientLevelParam from the same entity.
        LinearLayout controlContainer = outerContainer.findViewById(R.id.stepper_control_container);
        TextView labelView = outerContainer.findViewById(R.id.label);
        LinearLayout gradientContainer = outerContainer.findViewById(R.id.control_container);

        labelView.setText(title);

        ControlNumberStepper numberStepper = new ControlNumberStepper(getContext(),
                paramInfoStepCd,
                stepperParam,
                paramInfoMinCd,
                paramInfoMaxCd,
                isOrp);
        numberStepper.setEnabled(security.hasChemistryAccess() &&
                !notifications.isDeviceCommunicationLost(entity.getObjectName()));

        ControlGradientLevel gradientLevel;

        // The gradient's display range is 6.0 to 8.6 for PHVAL and 400 to 1000 for any other
        // parameter. Each range is wider than its stepper's range, so the set point never reaches
        // either end of the bar.
        if (gradientLevelParam.equals("PHVAL")) {
            gradientLevel = new ControlGradientLevel(title, getContext(), gradientLevelParam, 6.0, 8.6);
        } else {
            gradientLevel = new ControlGradientLevel(title, getContext(), gradientLevelParam, 400.0, 1000.0);
        }

        controlContainer.addView(numberStepper);
        gradientContainer.addView(gradientLevel);

        // Entities are attached after both controls are in their containers.
        gradientLevel.setEntity(entity);
        numberStepper.setEntity(entity);

        return outerContainer;
    }

    /**
     * Each child gets zero width and a weight, so the row splits by weight. Example: weights 2 and
     * 1 give the left child two thirds of the width. The left child also gets a 20-pixel right
     * margin as the gap between the two cards.
     */
    private LinearLayout buildIntelliChemContainer(View leftChild, float leftWeight, View rightChild, float rightWeight) {
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, leftWeight);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, rightWeight);
        leftParams.rightMargin = 20;
        return buildTwoHorizontalContainers(leftChild, leftParams, rightChild, rightParams);
    }

    /**
     * The left child has a fixed 300-pixel height and one third of the width; the right child
     * wraps its height and takes two thirds.
     */
    private LinearLayout buildIntelliChlorContainer(View leftChild, View rightChild) {
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, 300, 1);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
        leftParams.gravity = Gravity.CENTER_VERTICAL;
        return buildTwoHorizontalContainers(leftChild, leftParams, rightChild, rightParams);
    }

    private LinearLayout buildTwoHorizontalContainers(View leftChild, LinearLayout.LayoutParams leftParams, View rightChild, LinearLayout.LayoutParams rightParams) {
        LinearLayout horizontalLL = new LinearLayout(getContext());
        horizontalLL.setOrientation(LinearLayout.HORIZONTAL);
        // The weight sum equals the two weights added together, so the children fill the row
        // exactly; the caller's params decide the actual split.
        horizontalLL.setWeightSum(leftParams.weight + rightParams.weight);

        horizontalLL.addView(leftChild, leftParams);
        horizontalLL.addView(rightChild, rightParams);
        return horizontalLL;
    }
}
