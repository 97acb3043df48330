package com.norrobex.special;

import com.norrobex.list.ListLoader;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecList;

/**
 * 推荐管理类 负责从网络下载数据
 */
public class BookSpecialLoader extends ListLoader {
	private ProtocolRequest request;
	private int funId = 4546; // 推荐id
	private RecListContainer container;

	public BookSpecialLoader(RecListContainer container, int funId) {
		super();
		this.container = container;
		this.funId = funId;
	}

	@Override
	public void loadData() {
		showLoadingFooter();
		request = new ProtocolRequest(funId);
		request.setListener(this);
		request.SetSaveRes(true);
		RequestManager.getInstance().execute(request);
	}

	@Override
	public void loadIfEmpty() {
		super.loadIfEmpty();
	}

	@Override
	public int getDataCount() {
		return container.getViewCount();
	}

	@Override
	public void notNetConnection(ProtocolRequest protocolRequest) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showLoadEnd();
			}
		});

	}

	@Override
	public void error(ProtocolRequest protocolRequest) {
		notNetConnection(protocolRequest);
	}

	@Override
	public void handleData(ProtocolRequest protocolRequest, IControl iControl) {
		if (request == protocolRequest) {
			if (iControl instanceof DCRecList) {
				final DCRecList recList = (DCRecList) iControl;
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (10 == recList.getStyle()) {
							container.clearViews();
						}
						container.addRecList(recList);
						showResult();
					}
				});
			} else {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						showLoadError();
					}
				});
			}
		}
	}

	@Override
	public void finish(ProtocolRequest protocolRequest) {
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
}
