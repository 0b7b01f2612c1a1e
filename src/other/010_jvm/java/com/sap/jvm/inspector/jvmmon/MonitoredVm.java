/*
 * Represents one VM seen through a monitoring controller and identified by the pid of its board.
 * It holds the latest board snapshot and hands host, connection and style questions to the
 * controller. It counts as alive only while its board is still reported and the controller stays
 * connected. Equality and hashing use the pid and the controller, so replacing the board keeps the
 * same identity.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.board.BoardWrapper;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

public class MonitoredVm extends ConnectableVm
{
	/**
	 * Volatile because updateBoard may replace it while other threads read it. It stays non-null
	 * after construction, since a null update only clears isAlive.
	 */
	private volatile BoardWrapper board;
	private final MonitoringController controller;
	private final Connectability connectability;
	private volatile boolean isAlive;

	public MonitoredVm( MonitoringController controller, BoardWrapper board, Connectability connectability )
	{
		super( "pid " + board.getPid() );
		this.board = board;
    this.isAlive = true;
		this.controller = controller;
		this.connectability = connectability;
	}

	public boolean isAlive()
	{
    // Once updateBoard(null) clears the flag it is never set again, so the VM stays dead even if
    // the controller reconnects.
    return isAlive && controller.isConnected();
	}

	public String getHost()
	{
		return getHost("localhost");
	}

	public String getHost( String localhostIfUnset )
	{
		String host = controller.getHost();
		return host == null ? localhostIfUnset : host;
	}

	public SocketAdapter getDebuggingConnection( boolean suspendAll ) throws IOException
	{
		return controller.getDebuggingConnection( this, suspendAll );
	}

	@Override
	public MonitoringConnection getMonitoringConnection() throws IOException {
	  // If the controller returns no socket, this tries once more after a three-second pause. An
	  // interruption of the pause is printed and the retry still happens.
	  SocketAdapter result = controller.getMonitoringConnection(board);
    if (result == null)
    {
      try
      {
        Thread.sleep( 3000 );
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      result =  controller.getMonitoringConnection(board);
      if (result == null)
      {
        throw new IOException( "Could not connect" );
      }
    }
    // If the connection wrapper cannot be built, the socket is closed before the error is
    // rethrown, so it is not left open.
    try
    {
      return new MonitoringConnection( result );
    }
    catch (IOException e)
    {
      result.close();
      throw e;
    }
  }

	public Connectability getConnectability() {
	  return connectability;
	}

	public MonitoringController getController()
	{
		return controller;
	}

	public boolean isLocal()
	{
		return controller.isLocal();
	}

	public boolean isOldJvmmond()
	{
		// Only remote controllers are asked, so a local VM never counts as old.
		return !isLocal() && controller.isOldJvmmond();
	}

	public boolean isOldStyle() {
	  return controller.isOldStyle(board);
	}

	/**
	 * Updates the currently visible board (can also be <code>null</code>).
	 * The board has to contain the same PID as the prior boards.
	 *
	 * @param newBoard The new board, or <code>null</code> if no board is visible.
	 */
	public void updateBoard(BoardWrapper newBoard) {
	  assert newBoard == null || newBoard.getPid() == board.getPid();
	  // A null board marks the VM dead but keeps the last board, so getPid, hashCode and toString
	  // still work.
	  if (newBoard == null) {
	    isAlive = false;
	  } else {
	    board = newBoard;
	  }
	}

	public BoardWrapper getBoard() {
	  return board;
	}

	public int getPid()
  {
	  return board == null ? -1 : board.getPid();
  }

  public Vm getVmOld() {
    return controller.getVmOld(getPid());
  }

  @Override
  public int hashCode()
  {
    // Consistent with equals, which compares the pid and the controller.
    return controller.hashCode() ^ board.getPid();
  }

  @Override
  public boolean equals( Object obj )
  {
    if (obj instanceof MonitoredVm)
    {
      MonitoredVm other = (MonitoredVm) obj;
      return this.board.getPid() == other.board.getPid() && this.controller.equals( other.controller );
    }
    return false;
  }

	@Override
  public String toString() {
	  String tagAndPid;
	  if (board.getVmTag().length() > 0) {
	    tagAndPid = "'" + board.getVmTag() + "' (pid " + board.getPid() + ")";
	  } else {
	    tagAndPid = "pid " + board.getPid();
	  }
	  if (controller.isLocal())
	    return "<local monitoring info for " + tagAndPid + ">";
	  else {
	    String add = "";
	    if (controller.isOldStyle(getBoard())) add = "old style, ";
	    if (controller.isOldJvmmond()) add = add + "old jvmmond, ";
	    return "<remote monitoring info, " + add + tagAndPid + ", host: " + controller.getHost() + ", port: " + controller.getPort() + ", connected: " + controller.isConnected() + ">";
	  }
	}
}
