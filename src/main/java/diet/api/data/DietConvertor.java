/*
 * Public-field record: a path, three last-index bounds and DietArgConvertor entries.
 */
package diet.api.data;

public class DietConvertor {

	public String path;
	public int last_in;
	public int last_inout;
	public int last_out;

	public DietArgConvertor[] arg_convs;

}
