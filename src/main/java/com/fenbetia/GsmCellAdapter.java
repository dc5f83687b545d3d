package com.fenbetia;

import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.gsm.GsmCellLocation;

import com.fenbetia.wps.CellUpdateConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GsmCellAdapter extends TelephonyCellAdapter {
	private static final String [] strings = new String [] {
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) ), decrypt( toCharBuffer( "" ) ),
		decrypt( toCharBuffer( "" ) )
	};

	/** Looked up by reflection. */
	private static Method fallbackSignalMethod = null;

	private final List<Cell> pendingResults = new ArrayList<Cell>( 10 );
	// We need to hold on to this value until flush has been computed.
	private ServingCell servingCell;
	private List<Cell> neighborEntries;
	private Integer lastRssi;
	private long lastFixTime = -1;
	private LocationSession locationSession;
	// Used to save state inbetween onCellLocationChanged and onSignalStrengthChanged.
	private GsmCellLocation lastCell;
	private int lastNetworkType = 0;
	// The last signal strengths received.
	private SignalStrength lastSignal;
	// This should be null if there are no pending signal updates and non-null if there are.
	private Runnable pendingSignalTask;
	// This should be null if there are no pending cell changed updates, and non-null if there
	// are.
	private Runnable pendingCellTask;
	private final ElapsedTimer elapsedTimer = new ElapsedTimer();

	public GsmCellAdapter( final ServiceParams params ) {
		super( params );
	}

	@Override
	protected CellAdapter createDelegate( final ServiceParams params ) {
		return new GsmCellAdapter( params );
	}

	/**
	 * Updates cell information
	 * 
	 * @param out
	 *            list to hold updated cell information
	 */
	@Override
	public synchronized void updateCells( final List<Cell> out ) {
		addCurrentEntry( out );
		out.addAll( pendingResults );
		pendingResults.clear();
	}

	@Override
	public synchronized void stop() {
		super.stop();
		// refresh the cells, so that we clear data like cell id
		pendingResults.clear();
		refreshCells();
		cancelPendingSignal();
		cancelPendingCell();
	}

	@Override
	public String getName() {
		return strings[ 28 ];
	}

	@Override
	protected Pair<PhoneStateListener, Integer> listenerFlags() {
		return Pair.of ( new PhoneListener( this ),
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
						| PhoneStateListener.LISTEN_CELL_LOCATION
						| PhoneStateListener.LISTEN_SERVICE_STATE );
	}

	final static class PhoneListener extends PhoneStateListener {
		private final GsmCellAdapter parent;

		PhoneListener( final GsmCellAdapter parent ) {
			this.parent = parent;
		}

		@Override
		public void onCellLocationChanged( final CellLocation cellLocation ) {
			parent.onCellLocationChanged( cellLocation );
		}

		@Override
		public void onSignalStrengthsChanged( final SignalStrength signalStrength ) {
			parent.onSignalStrengthsChanged( signalStrength );
		}

		@Override
		public void onServiceStateChanged( final ServiceState serviceState ) {
			parent.onServiceStateChanged( serviceState );
		}
	}

	/**
	 * Posted to scheduler to process cell location updates after the specified time interval.
	 */
	private class CellWaitTask extends WifiAdapter.StoppingRunnable {
		private final CellLocation cellLocation;

		CellWaitTask( final GsmCellAdapter parent, final CellLocation cellLocation ) {
			super( parent );
			this.cellLocation = cellLocation;
		}

		@Override
		public void checkedRun() {
			synchronized( GsmCellAdapter.this ) {
				handleCellLocation( cellLocation );
			}
		}
	}

	/**
	 * Posted to scheduler to process wait for signal strength update after cell change.
	 */
	private static class SignalWaitTask extends WifiAdapter.StoppingRunnable {

		SignalWaitTask( final GsmCellAdapter parent ) {
			super( parent );
		}

		@Override
		public void checkedRun() {
			synchronized( ( GsmCellAdapter ) parent ) {
				// if lastSignal has been reset, this task should not do anything
				if( ( ( GsmCellAdapter ) parent ).lastSignal != null ) {
					Log.debug( strings[ 18 ] );
					((GsmCellAdapter)parent).processCellUpdate();
				}
			}
		}
	}

	@Override
	protected synchronized void refreshCells() {
		Log.debug( strings[ 17 ] );
		flushCurrentCells();
		clearServingCell();
		lastRssi = null;
		lastFixTime = -1;
		locationSession = null;
		neighborEntries = null;
	}

	/**
	 * Sets RSSI and marks the fix time.
	 */
	private void setRssi( final int rssi ) {
		lastRssi = rssi;
		markFixTime();
	}

	/**
	 * Called when the cell location changes.
	 */
	final synchronized void onCellLocationChanged( final CellLocation cellLocation ) {
		try{
			if ( Log.isDebugEnabled() )
				Log.debug( strings[ 5 ] + cellLocation + "" );
			if( !isListening() ) {
				Log.debug( strings[ 8 ] );
				return;
			}

			// if previously scheduled signal update, cancel and do not send a
			// signal update
			if( pendingSignalTask != null ) {
				Log.debug( strings[ 4 ] );
				cancelPendingSignal();
			}
			// If previously scheduled a cell location update,
			// cancel it and handle the cell location now
			if( pendingCellTask != null ) {
				Log.debug( strings[ 7 ] );
				cancelPendingCell();
				handleCellLocation( cellLocation );
				if ( !ServingCell.enabled )
					return;
			}
			// don't forward cell-location updates immediately
			scheduleCellTask( cellLocation, CellUpdateConfig.getCellNetworkTypeUpdateLatency() );
		} catch ( Throwable t ) {
			Log.error( strings[ 6 ], t );
		}
	}

	private void scheduleCellTask( final CellLocation cellLocation, final long offset ) {
		assert pendingCellTask == null;
		// schedule a delay
		Log.debug( strings[ 15 ] + offset + strings[ 16 ] );
		pendingCellTask = new CellWaitTask( this, cellLocation );
		Scheduler.schedule( pendingCellTask, offset );
	}

	private synchronized void onSignalStrengthsChanged(
			final SignalStrength signalStrength ) {
		if( Log.isDebugEnabled() )
			Log.debug( strings[ 32 ] + signalStrength + "" );

		try {
			if( !isListening() ) {
				Log.debug( strings[ 8 ] );
				return;
			}

			lastSignal = signalStrength;

			// If we're working on a pending signal update, then we should just
			// reset lastSignal
			// in that case.
			if( pendingSignalTask != null ) {
				Log.debug( strings[ 33 ] );
				// the only pending signal task is the 'simple' one, and thus we
				// do not need any additional processing
				return;
			}

			if( elapsedTimer.elapsed() > CellUpdateConfig.getSleepTimeToRequireCellUpdate() ) {
				// Wait before processing
				Log.debug( strings[ 34 ] );
				schedulePendingSignal( CellUpdateConfig.getMaxCellUpdateLatency() );
				if ( !ServingCell.enabled )
					return;
			}
			processCellUpdate();
		} catch ( Throwable t ) {
			Log.error( strings[ 31 ], t );
		}
	}

	/**
	 * Processes the last signal strength together with the current cell location.
	 */
	final synchronized void processCellUpdate() {
		if( Log.isDebugEnabled() ) Log.debug( strings[ 14 ] );
		if ( !isListening() ) {
			Log.debug( strings[ 10 ] );
			return;
		}
		assert lastSignal != null;

		final CellLocation l = telephony.getCellLocation();
		// Cast as gsm location.
		GsmCellLocation cellLocation;
		try {
			cellLocation = ( GsmCellLocation )l;
		} catch ( ClassCastException ex ) {
			cellLocation = toGsmLocation( l );
			if ( cellLocation == null ) {
				Log.warn( strings[ 11 ] );
				return;
			}
			if( Log.isDebugEnabled() ) Log.debug( strings[ 12 ] );
		}

		final int networkType = telephony.getNetworkType();
		if ( Log.isDebugEnabled() )
			Log.debug( strings[ 13 ] + networkType + strings[ 9 ] + lastNetworkType );
		
		// If we have any previous data:
		if( servingCell != null && lastCell != null && lastRssi != null
				&& locationSession != null ) {
			// If the current cell is missing or different from the old one, flush it
			if( cellLocation == null || networkType != lastNetworkType || !lastCell.equals( cellLocation ) )
				// flush previous cell
				flushCurrentCells();
		}

		update: {
			if(cellLocation == null || isValidLocation( cellLocation, networkType )) {
				// Update cells as if this location doesn't exist
				refreshCells();
				if ( !ServingCell.enabled ) break update;
			}

			if ( isCellChanged( cellLocation, networkType )) {
				updateServingCell( cellLocation, networkType );
			} 
			applySignal( lastSignal, networkType );
			flushRefresh( true );
		}
		// clean up the signal task
		lastSignal = null;
		pendingSignalTask = null;
		elapsedTimer.reset();
	}

	/**
	 * Handles a cell location update once the scheduled delay has passed.
	 */
	private synchronized void handleCellLocation( final CellLocation cellLocation ) {
		final boolean coverage = ServingCell.enabled;
		if( Log.isDebugEnabled() )
			Log.debug( strings[ 29 ] + cellLocation + "" );
		if( !isListening() ) {
			Log.debug( strings[ 10 ] );
			return;
		}

		GsmCellLocation gsmLocation;
		try {
			gsmLocation = ( GsmCellLocation )cellLocation;
		} catch ( ClassCastException ex ) {
			gsmLocation = toGsmLocation( cellLocation );
			if( cellLocation == null ) {
				Log.warn( strings[ 11 ] );
				return;
			}
			if( Log.isDebugEnabled() ) Log.debug( strings[ 12 ] );
		}

		final int networkType = telephony.getNetworkType();
		if( Log.isDebugEnabled() )
			Log.debug( strings[ 13 ] + networkType + strings[ 9 ] + lastNetworkType );

		update: {
			if( gsmLocation == null || isValidLocation( gsmLocation, networkType ) ) {
				refreshCells();
				if( !coverage ) break update;
			}

			if( isCellChanged( gsmLocation, networkType ) ) {
				// the serving cell changed: flush the old one and start a new one
				Log.debug( strings[ 30 ] );
				flushCurrentCells();
				updateServingCell( gsmLocation, networkType );
				setRssi( CellUpdateConfig.getMinCellRssi() );
				flushRefresh( true );
				if( coverage ) {
					markFixTime();
					flushRefresh( false );
				}
			} else {
				markFixTime();
				flushRefresh( false );
			}
		}
		pendingCellTask = null;
	}

	/**
	 * Sets last fix time to current time and records the current location session.
	 */
	private void markFixTime() {
		lastFixTime = System.currentTimeMillis();
		locationSession = LocationSession.current();
	}

	/**
	 * Sets the RSSI from the given signal strength.
	 */
	private void applySignal( final SignalStrength signalStrength,
			final int networkType ) {
		final int rssi = getSignalRssi( signalStrength, networkType );
		setRssi( rssi );
	}

	
	/**
	 * Fills the output list with the current cell entry and its neighbors.
	 */
	private synchronized void addCurrentEntry( final List<Cell> out ) {
		if( servingCell != null && lastRssi != null && locationSession != null ) {
			final Cell e = new Cell( servingCell, 0, lastRssi, lastFixTime,
					locationSession );
			out.add( e );
			if( neighborEntries != null )
				out.addAll( neighborEntries );
		}
	}

	private boolean isCellChanged( final GsmCellLocation cellLocation, final int networkType ) {
		if( servingCell == null || lastCell == null )
			return true;
		return !lastCell.equals( cellLocation ) || networkType != lastNetworkType;
	}

	private void clearServingCell() {
		servingCell = null;
		lastCell = null;
		lastNetworkType = 0;
	}

	private void setServingCell( final ServingCell sc, final GsmCellLocation cellLocation,
			int networkType ) {
		assert cellLocation != null && sc != null;
		servingCell = sc;
		lastCell = cellLocation;
		lastNetworkType = networkType;
		Log.debug( strings[ 1 ] + servingCell );
	}


	/**
	 * Takes currently collected cells and adds to pending cells. Should be
	 * called when: mnc or mcc changes; registered cell changes; lac or cid of
	 * registered cell changes.
	 */
	private synchronized void flushCurrentCells() {
		final boolean coverage = ServingCell.enabled;

		// check if we have a previous serving cell and rssi to flush
		if( servingCell != null && lastRssi != null && locationSession != null ) {
			// add current cell
			final Cell currentCell = new Cell( servingCell, 0, lastRssi, lastFixTime,
					locationSession );

			// add cell and neighbors to set of pending cells
			insertSorted( currentCell, pendingResults );

			if( neighborEntries != null ) { 
				for( final Cell e : neighborEntries ) {
					insertSorted( e, pendingResults );
					if ( coverage ) break;
				}
				neighborEntries = null;
			}

			if( Log.isDebugEnabled() )
				Log.debug( strings[ 2 ] + pendingResults );

		} else
			Log.debug( strings[ 3 ] );
	}

	private synchronized void cancelPendingSignal() {
		assert pendingSignalTask != null;
		Scheduler.cancel( pendingSignalTask );
		pendingSignalTask = null;
		lastSignal = null;
		elapsedTimer.reset();
	}

	private synchronized void cancelPendingCell() {
		if( pendingCellTask != null ) {
			Scheduler.cancel( pendingCellTask );
			pendingCellTask = null;
		}
	}

	private void schedulePendingSignal( final long dt ) {
		assert pendingSignalTask == null;
		Log.debug( strings[ 18 ] + dt + strings[ 16 ] );
		pendingSignalTask = new SignalWaitTask( this );
		Scheduler.schedule( pendingSignalTask, dt );
	}

	/**
	 * Gets the rssi from the signal strength. If necessary, uses reflection to
	 * get the value.
	 * 
	 * @return the rssi
	 */
	private int getSignalRssi( final SignalStrength signalStrength,
			final int networkType ) {
		final int rssiValue = signalStrength.getGsmSignalStrength();
		if( RadioTypes.isGsm( networkType ) && rssiValue == 99
				&& fallbackSignalMethod != null ) {
			try {
				return ( ( Integer )fallbackSignalMethod.invoke( signalStrength ) ).intValue();
			} catch ( Throwable t ) {
				Log.debug( strings[ 0 ] );
			}
		}

		return Cell.convertRssi( rssiValue );
	}

	private List<Cell> scanNeighbors( final int mcc, final int mnc ) {
		final boolean coverage = ServingCell.enabled;

		final List<NeighboringCellInfo> neighboringCells = telephony.getNeighboringCellInfo();
		if ( neighboringCells == null || neighboringCells.isEmpty() ) {
			Log.debug( strings[ 27 ] );
			return Collections.emptyList();
		}
		final long currentTimeMs = System.currentTimeMillis();
		final LocationSession session = LocationSession.current();
		final boolean isDebugEnabled = Log.isDebugEnabled();
		if( isDebugEnabled )
			Log.debug( strings[ 26 ] + neighboringCells.size() + strings[ 23 ] );
		final List<Cell> list = new ArrayList<Cell>( neighboringCells.size() );
		for( final NeighboringCellInfo neighborInfo: neighboringCells ) {
			final int rssi = neighborInfo.getRssi();
			if( rssi == 99 ) {
				if( !isDebugEnabled )
					continue;
				Log.debug( strings[ 25 ] + neighborInfo );
				if ( !coverage )
					continue;
			}
			final int type = neighborInfo.getNetworkType();
			if( ( type == 1 ) || ( type == 2 ) ) {
				if( isDebugEnabled )
					Log.debug( strings[ 20 ] + neighborInfo );
				final int lac = neighborInfo.getLac();
				final int cid = neighborInfo.getCid();
				if( ( cid == -1 ) || ( lac == -1 ) ) {
					Log.debug( strings[ 22 ] );
					if ( !coverage )
						continue;
				}

				final CellId cellId = CellId.create( mcc, mnc, cid, lac );
				if( cellId == null )
					continue;
				final Cell cell =
					new Cell( cellId, 0, Cell.convertRssi( rssi ), currentTimeMs, session );
				if( !coverage ) {
					if( isDebugEnabled )
						Log.debug( strings[ 21 ] + cell );
					list.add( cell );
					if ( coverage ) return list;
					continue;
				}
			}
			if( ( type == 3 ) || ( type == 8 ) || ( type == 9 )
					|| ( type == 10 ) ) {
				if( !isDebugEnabled )
					continue;
				Log.debug( strings[ 24 ] + neighborInfo + ""
						+ neighborInfo.getPsc() + "" + neighborInfo.getRssi() );
				if ( !coverage )
					continue;
			}
			Log.info( strings[ 19 ] + type );
		}

		return list;
	}
	/**
	 * Invoked to update serving cells when cell location changes.
	 */
	private void updateServingCell( final GsmCellLocation cellLocation, final int networkType ) {
		final Pair<Integer, Integer> mccMnc = getMccMnc();
		if( mccMnc == null ) {
			refreshCells();
			return;
		}

		// create cell object
		final ServingCell sc =
			createCell( mccMnc.first.intValue(), mccMnc.second.intValue(), cellLocation, networkType );
		if( sc == null )
			refreshCells();
		else {
			setServingCell( sc, cellLocation, networkType );

			// add neighbors
			neighborEntries =
				scanNeighbors( mccMnc.first.intValue(), mccMnc.second.intValue() );
		}
	}

	static {
		final Logger logger = Logger.getLogger( GsmCellAdapter.class );
		final String methodName = decrypt( toCharBuffer( "" ) );
		try {
			fallbackSignalMethod = SignalStrength.class.getDeclaredMethod( methodName );
		} catch ( final Throwable t ) {
			logger.debug( decrypt( toCharBuffer( "" ) ) );
			// try the alternative method name
			final String alternativeMethodName = decrypt( toCharBuffer( "" ) );
			try {
				fallbackSignalMethod = SignalStrength.class.getDeclaredMethod( alternativeMethodName );
			} catch ( final Throwable t2 ) {
				logger.debug( decrypt( toCharBuffer( "" ) ) );
			}
		}
	}
	
	private static String decrypt( char [] charBuffer ) {
		for( int keyOffset = 0; keyOffset < charBuffer.length; ++keyOffset ) {
			final char key;

			switch( keyOffset % 5 ) {
				case 0:
					key = '$';
					break;
				case 1:
					key = '/';
					break;
				case 2:
					key = '\u001f';
					break;
				case 3:
					key = '?';
					break;
				default:
					key = 's';
					break;
			}

			charBuffer[keyOffset] = ( char )( charBuffer[keyOffset] ^ key );
		}

		return new String( charBuffer ).intern();
	}
		
	private static char[] toCharBuffer( final String string ) {
		final char [] charBuffer;

		final char [] tmp = string.toCharArray();

		switch( tmp.length ) {
		case 0:
			charBuffer = tmp;
			break;
		case 1:
			tmp[0] = ( char ) (tmp[0] ^ 's' );
			/* fall-thru */
		default:
			charBuffer = tmp;
			break;
		}

		return charBuffer;
	}
}
