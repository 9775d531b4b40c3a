/*
 * The list sits one level down, under data.list, which is where ListObserver reads it.
 */
package belderix.sdk.ilop.belderix_component.http.base

/**
 * Reply whose data holds a list: {code, message, data:{list:[...]}}. data is a val so that callers
 * can smart-cast it after a null check; Gson fills it by reflection.
 */
class MXBaseListBean<T> : MXBean() {
    val data: MXListData<T>? = null
}

class MXListData<T> {
    val list: List<T>? = null
}
