import javax.microedition.rms.RecordStore;

/**
 * The game's saved data, kept as one record in an RMS record store: the shot count, read back by
 * startApp and written by Exit. Its record helpers also keep ScoreService's score string.
 */
final class DataLoader{
	private GameMIDlet midlet;

	/** The stored text as readData returned it. */
	String data;

	int shotCount;

	DataLoader(GameMIDlet midlet){
		this.midlet = midlet;
	}

	/** Returns the stored data, or null on a first start. */
	static String readData(){
		return readRecord("GameData");
	}

	/** Sets shotCount from the stored data; null or empty data leaves it as it is. */
	void parseData(String data){
		if (data != null && data.length() > 0)
			shotCount = Integer.parseInt(data);
	}

	/** Writes shotCount to the store. */
	void save(){
		writeRecord("GameData", String.valueOf(shotCount));
	}

	/** Returns the text of the named store's only record, or null when there is none. */
	static String readRecord(String storeName){
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0)
				return new String(store.getRecord(1), "UTF-8");
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			close(store);
		}
		return null;
	}

	/** Stores text as the named store's only record. */
	static void writeRecord(String storeName, String text){
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore(storeName, true);
			byte[] bytes = text.getBytes("UTF-8");
			if (store.getNumRecords() > 0)
				store.setRecord(1, bytes, 0, bytes.length);
			else
				store.addRecord(bytes, 0, bytes.length);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			close(store);
		}
	}

	private static void close(RecordStore store){
		if (store != null){
			try{
				store.closeRecordStore();
			}
			catch (Exception e){}
		}
	}
}
