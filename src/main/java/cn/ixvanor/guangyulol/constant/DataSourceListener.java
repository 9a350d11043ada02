/*
 * Gives each result callback an empty default body, so a subclass overrides only the callbacks it
 * needs and the rest do nothing when called; the class is abstract although it has no abstract
 * methods, so it is used only through subclasses, including anonymous ones.
 */
package cn.ixvanor.guangyulol.constant;

import cn.ixvanor.guangyulol.bean.AddCaredBean;
import cn.ixvanor.guangyulol.bean.AnchorBean;
import cn.ixvanor.guangyulol.bean.CaredBean;
import cn.ixvanor.guangyulol.bean.FindGameBean;
import cn.ixvanor.guangyulol.bean.GameDetailBean;
import cn.ixvanor.guangyulol.bean.InformationBean;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean;
import cn.ixvanor.guangyulol.bean.NewStarSelectBean;
import cn.ixvanor.guangyulol.bean.SelfUpdataInfo;
import cn.ixvanor.guangyulol.bean.SpeicalBean;

import java.util.List;

public abstract class DataSourceListener {
	public void onSelfCheck(SelfUpdataInfo updateinfo){};
	/**
	 * Unless a subclass overrides this, an exception passed here has no effect.
	 */
	public void onException(Exception e){};
	public void onSubmit(int resultCode,String msg){};
	public void onLoginFail(int resultCode,String msg){};
	public void onRegisterFail(int resultCode,String msg){};
	public void postEntity(String uploadpath){};
	public void onFeedback(int resultCode){};
	public void onMustPlayInfoBeanResult(MustPlayInfoBean mustPlayInfoBean){};
	public void onNewStarSelectBean(NewStarSelectBean newstarSelectBean ){};
	public void onGameDetail(GameDetailBean detailbean){};
	public void onSpeicalBean(SpeicalBean speicalBean){};
	public void onCaredBean(CaredBean caredBean){};
	public void onInformationBean(InformationBean informationBean){}; 
	public void onAddCaredBean(AddCaredBean addCaredBean){};
	public void onFindGameBean(FindGameBean findGameBean){};
	public void onAnchorBean(AnchorBean anchorBean){};
	/**
	 * E is chosen separately at each call site, not by the class, so an override must treat the
	 * elements as an unknown type and cast them before use.
	 */
	public <E>void onComplete(List<E> listbean){}
}
