/*
 * Everything DrawListImage and OnGridScrollListener need from a list screen: its AdapterView and
 * data, the shared task list, handlers for image results and errors, and paging state.
 */
package cmsp.fbphotos.controller;

import android.widget.AdapterView;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.common.ExceptionHandler.LoadImageExceptionHandler;
import cmsp.fbphotos.common.ExceptionHandler.RequestImageExceptionHandler;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.IAdapter;

import java.util.List;

public interface IDrawListImageSource {

	LoadImageExceptionHandler getLoadImageExceptionHandler();

	RequestImageExceptionHandler getRequestImageExceptionHandler();

	List<CustomThread> getImageTasks();

	AdapterView<?> getAdapterView();

	List<?> getDataInfos();

	BaseActivity getActivity();

	RequestListImageHandler getRequesListImageHandler();

	IAdapter getAdapter();

	boolean requestFacebookFinished();

	void pauseRequestFacebook();

	/**
	 * OnGridScrollListener passes the last index and a count of 25. Once Facebook requests are
	 * finished, it stores the result as the EOF flag.
	 */
	boolean loadInfos(int start, int count) throws CreateDatabaseException, UpgradeDatabaseException;

	void resumeRequestFacebook();

	void setInit(boolean isEOF);

	boolean getInit();

	void setIsEOF(boolean isEOF);

	boolean getIsEOF();

}
