/*
 * Keeps one lazily created instance that holds a replaceable ClickCreatorFactory, which supplies
 * the click listener for recommend cards. The default factory returns null, so callers get null
 * until setFactory installs another factory.
 */
package com.calrenor.gold.genhosting.compoments;

import android.view.View;

public class RecommendCardViewClickListenerFactory {

    private static RecommendCardViewClickListenerFactory _instance;

    ClickCreatorFactory mFactory = new DefautFactory();

    private RecommendCardViewClickListenerFactory(){}

    public static RecommendCardViewClickListenerFactory getInstance(){
        if(_instance == null){
            _instance = new RecommendCardViewClickListenerFactory();
        }

        return _instance;
    }

    public void setFactory(ClickCreatorFactory factory)
    {
        mFactory = factory;
    }

    public View.OnClickListener getRecommendCardViewClickListener()
    {
        return mFactory.getRecommendCardViewClickListener();
    }

    public class DefautFactory implements ClickCreatorFactory {

        @Override
        public View.OnClickListener getRecommendCardViewClickListener() {
            // Null means there is no custom listener, and RecommendCardView_UP then falls back to
            // its own click listener.
            return null;
        }
    }

    public interface ClickCreatorFactory {
         View.OnClickListener getRecommendCardViewClickListener();
    }
}
