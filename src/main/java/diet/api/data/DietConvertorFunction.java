/*
 * Fixed set of convertor function constants, each wrapping a distinct int code from 0 to 7. The
 * private constructor means no other codes can be created outside this class, so getValue
 * identifies which function an instance stands for.
 */
package diet.api.data;

public class DietConvertorFunction {

	public static final DietConvertorFunction DIET_CVT_IDENTITY = new DietConvertorFunction(0);
	public static final DietConvertorFunction DIET_CVT_VECT_SIZE = new DietConvertorFunction(1);
	public static final DietConvertorFunction DIET_CVT_MAT_NB_ROW = new DietConvertorFunction(2);
	public static final DietConvertorFunction DIET_CVT_MAT_NB_COL = new DietConvertorFunction(3);
	public static final DietConvertorFunction DIET_CVT_MAT_ORDER = new DietConvertorFunction(4);
	public static final DietConvertorFunction DIET_CVT_STR_LEN = new DietConvertorFunction(5);
	public static final DietConvertorFunction DIET_CVT_FILE_SIZE = new DietConvertorFunction(6);
	public static final DietConvertorFunction DIET_CVT_COUNT = new DietConvertorFunction(7);

	private int value;

	private DietConvertorFunction(int value){
		this.value = value;
	}

	public int getValue(){
		return this.value;
	}

	@Override
	public boolean equals(Object o){
		if(o instanceof DietConvertorFunction){
			return this.value == ((DietConvertorFunction)o).getValue();
		}

		return false;
	}
}
