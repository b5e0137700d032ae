package us.renbenix.mix.widget.dslv.swipe;

/**
 * Swipe List 表项状态变化的回调.
 */

public interface SwipeListItemListener {

	/**
	 * 删除编辑, 这个表项已经处于选择删除的状态, 等待用户的下一步操作.
	 * @link #onDeleteCanceled()
	 * @link #onDeleteConfirmed()
	 */
	public void onDeleteEdit();

	/**
	 * 从删除编辑中取消了, 这个表项已经回到初始状态.
	 */
	public void onDeleteCanceled();

	/**
	 * 删除被确认.
	 */
	public void onDeleteConfirmed();

	/**
	 * 表项在某个逻辑下转为了安装中状态中.
	 */
	public void onIntegrating();

	/**
	 * 表项在某个逻辑下处于了已安装的状态中.
	 */
	public void onIntegrated();

	/**
	 * 表项为某个策略选中并调用了对应的逻辑.
	 */
	public void onReaded();

	/**
	 * 表项展开后又取消了展示.
	 */
	public void onCanceled();
}
