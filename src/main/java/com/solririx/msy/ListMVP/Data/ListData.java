/*
 * Base data type whose subclasses return the fetched list items.
 */
package com.solririx.msy.ListMVP.Data;

import com.solririx.msy.MVP.Data.BaseData;

import java.util.List;

public abstract class ListData<I> extends BaseData {

    public abstract List<I> getData();
}
