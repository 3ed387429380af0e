/*
 * Plain holder that pairs a DietConvertorFunction with an input argument index, an output argument
 * index and a corba_data_t argument. Each field is read and written through its own setter and
 * getter, with no checks on the values.
 */
package diet.api.data;

import diet.corba.corba_data_t;

public class DietArgConvertor {

	protected DietConvertorFunction f;

	protected  int in_arg_idx;

	protected  diet.corba.corba_data_t arg;

	protected  int out_arg_idx;

	public void setDietConvertorFunction(DietConvertorFunction f){
		this.f = f;
	}

	public void setInArgIdx(int idx){
		this.in_arg_idx = idx;
	}

	public void setArg(corba_data_t arg){
		this.arg = arg;
	}

	public void setOutArgIdx(int idx){
		this.out_arg_idx = idx;
	}

	public DietConvertorFunction getF(){
		return this.f;
	}

	public int getInArgIdx(){
		return this.in_arg_idx;
	}

	public corba_data_t getArg(){
		return this.arg;
	}

	public int getOutArgIdx(){
		return this.out_arg_idx;
	}
}
