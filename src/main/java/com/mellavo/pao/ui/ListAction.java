/*
 * Groups two callback interfaces for list rows: one takes the tapped item of any type, the other
 * offers three actions on an expert.
 */
package com.mellavo.pao.ui;

import com.mellavo.pao.data.model.Expert;

/**
 * Listeners that list rows call back.
 */
public class ListAction {

    public interface OnItemListener<T> {
        void onItemClick(T item);
    }

    public interface OnExpertItemListener {
        void onViewProfile(Expert expert);

        void onAskExpertQuestion(Expert expert);

        /**
         * Takes only the expert's id and name, unlike the two callbacks above, which take the
         * whole Expert.
         */
        void onRateExpert(String expertId, String expertName);
    }
}
