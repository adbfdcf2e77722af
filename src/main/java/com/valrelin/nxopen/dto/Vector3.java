/*
 * Holds a mutable 3D vector of boxed doubles and provides arithmetic, matrix transforms, tolerance
 * comparisons and heuristic similarity scores. The void methods overwrite this vector's own
 * fields, while every method returning a Vector3 builds a new one and leaves this one untouched.
 * The scoring methods combine a length-difference ratio with the dot product of normalized
 * vectors, giving 0 for unrelated vectors and up to 1 for matching ones. Static helpers test for a
 * near-zero vector and project a point onto a plane, and checkIsDistanceErrorVec compares two
 * vectors using exact Double equality per axis.
 */
package com.valrelin.nxopen.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 工具类，用于向量计算转换
 */
@Data
@NoArgsConstructor
public class Vector3 {
    /**
     * Components are boxed, and the no-argument constructor leaves them null, so any arithmetic
     * method on such an instance throws NullPointerException when unboxing; the three-argument
     * constructor replaces null with 0.0.
     */
    private Double x;
    private Double y;
    private Double z;
    //构造函数
    public Vector3(Double x, Double y, Double z) {
        if(x==null){x=0.0;}
        if(y==null){y=0.0;}
        if(z==null){z=0.0;}
        this.x = x;
        this.y = y;
        this.z = z;
    }
    //内积
    public Double dot(Vector3 vec) {
        return this.x * vec.x + this.y * vec.y + this.z * vec.z;
    }
    //+=向量
    public void _add(Vector3 vec){
        this.x += vec.x;
        this.y += vec.y;
        this.z += vec.z;
    }
    //向量 /=数量
    public void _divide(Double scale){
        // This is floating-point division, so a scale of 0.0 yields Infinity or NaN components
        // rather than an exception.
        this.x /= scale;
        this.y /= scale;
        this.z /= scale;
    }
    //向量 叉乘
    public Vector3 cross(Vector3 other) {
        // The cross product of two vectors is a vector perpendicular to the plane containing the two vectors
        // It can be calculated as follows:
        // | p1 p2 p3 |
        // | q1 q2 q3 |
        //
        // The cross product is:
        // = (p2 * q3 - p3 * q2, p3 * q1 - p1 * q3, p1 * q2 - p2 * q1)
        double x_ = this.y * other.z - this.z * other.y;
        double y_ = this.z * other.x - this.x * other.z;
        double z_ = this.x * other.y - this.y * other.x;
        return new Vector3(x_, y_, z_);
    }
    //向量 = 矩阵 x 向量
    public void _mul(Double[][] matrix) {
        // 填充矩阵
        Double m00 = matrix[0][0];
        Double m01 = matrix[0][1];
        Double m02 = matrix[0][2];
        Double m10 = matrix[1][0];
        Double m11 = matrix[1][1];
        Double m12 = matrix[1][2];
        Double m20 = matrix[2][0];
        Double m21 = matrix[2][1];
        Double m22 = matrix[2][2];

        // 计算新的向量
        Double newX = m00 * this.x + m01 * this.y + m02 * this.z;
        Double newY = m10 * this.x + m11 * this.y + m12 * this.z;
        Double newZ = m20 * this.x + m21 * this.y + m22 * this.z;
        this.x = newX;
        this.y = newY;
        this.z = newZ;
        //通过修改this的值，修改外部调用的vector3
    }
    //向量 相加
    public Vector3 add(Vector3 vec) {
        return new Vector3(this.x + vec.x, this.y + vec.y, this.z + vec.z);
    }
    //向量 相减
    public Vector3 sub(Vector3 vec) {
        return new Vector3(this.x - vec.x, this.y - vec.y, this.z - vec.z);
    }
    //向量 / 数量
    public Vector3 divide(Double scale) {
        return new Vector3(this.x / scale, this.y / scale, this.z / scale);
    }
    //向量 * 数量
    public Vector3 mul(Double scale) {
        return new Vector3(this.x * scale, this.y * scale, this.z * scale);
    }
    //数量 = 向量 的长度
    public Double length() {
        return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }
    //数量 = 垂直关系 (值为平均明显程度，最小为0)
    public Double perpendicular(Vector3 vec) {
        // 1大平行，0大垂直。
        // 受长度和角度影响。
        Double len1 = this.length();
        Double len2 = vec.length();
        // The ratio is relative to this vector's length only, so swapping the two vectors can
        // change the result; for example, len1=10 and len2=8 give 0.2 while len1=8 and len2=10
        // give 0.25.
        double lenRatio = Math.abs(len1 - len2) / len1;  //长度差与len1的比值
        if (lenRatio < 0.3) {
            Vector3 n1 = this.divide(len1);
            Vector3 n2 = vec.divide(len2);
            double dotValue = Math.abs(n1.dot(n2));   //单位向量的绝对点积，0.0-1.0
            // Despite the method name, a nonzero score requires nearly parallel or antiparallel
            // vectors; e.g. lenRatio 0.2 and |dot| 0.95 give 0.4 + 0.475 = 0.875.
            if(dotValue > 0.9){
                //基本平行（前提），看长度比值和角度比值的平均值。
                return ((1 - lenRatio) / 2 + dotValue / 2);
            }
        }
        //非基本平行
        return 0.0;
    }
    //逻辑 相等（两个向量的xyz误差小于0.0001，则相等）
    public Boolean equal(Vector3 vec) {
        return Math.abs(vec.x - this.x) < 0.0001 &&
                Math.abs(vec.y - this.y) < 0.0001 &&
                Math.abs(vec.z - this.z) < 0.0001;
    }
    //逻辑 相等（两个向量的xyz误差小于指定误差，则相等）
    public Boolean equal(Vector3 vec, double tol) {
        return Math.abs(vec.x - this.x) < tol &&
                Math.abs(vec.y - this.y) < tol &&
                Math.abs(vec.z - this.z) < tol;
    }
    //数量 = 相似关系 （值为平均明显程度，最小为0，完全一致为1)
    public Double similar(Vector3 vec) {
        // Same scoring as perpendicular but with a looser direction threshold of 0.7 and an early
        // 1.0 for vectors equal within 0.0001; e.g. lengths 10 and 12 with |dot| 0.75 give 0.4 +
        // 0.375 = 0.775.
        if(this.equal(vec)){return 1.0;}
        // 受长度和角度影响。
        Double len1 = this.length();
        Double len2 = vec.length();
        double lenRatio = Math.abs(len1 - len2) / len1; //与len相比较，不超过30%的长度误差
        if (lenRatio < 0.3) {
            Vector3 n1 = this.divide(len1);
            Vector3 n2 = vec.divide(len2);
            double dotValue = Math.abs(n1.dot(n2));    //单位向量的绝对点积
            if(dotValue > 0.7){
                //基本平行（前提），看长度比值和角度比值的平均值。
                return ((1 - lenRatio) / 2 + dotValue / 2);
            }
        }
        return 0.0;      //非基本平行
    }
    /**
     * 判断两个向量在方向和长度上的相关性。
     * 关联多个向量可以使用simpleDirection，获得方向相关性。
     * 其余获得是方向和距离相关性。
     * @param vec 比较的向量
     * @param mode 判断模式： simpleDirection，simple，moreStrict，strict，默认
     * @param minValue 方向相关性（点积）的最小可接受值，可为null
     * @return 相关性数值，不相关时为0
     */
    public Double similarByPosition(Vector3 vec,String mode,Double minValue){
        //minValue是向量的最小点积，即方向相关性，最小可接受值。
        if(this.equal(vec)){return 1.0;}
        // 受长度和方向影响。

        //两个向量单位化后的点积，最终结果是方向相关性的结果。
        double dotValue = this.normalize().dot(vec.normalize());
        // Unlike perpendicular and similar, dotValue keeps its sign here, so opposite directions
        // are negative and only some modes take its absolute value.
        double len1 = this.length();
        double len2 = vec.length();
        double lenDiff = Math.abs(len1 - len2); //长度误差不超过5，或与len1相比不超过50%。
        //直接与len1的百分比差值
        boolean lenDiffAcceptable = false;
        // Length is acceptable if the absolute difference is at most 5 or the relative one is
        // under 0.5; lengths 4 and 8 pass on the absolute test even though the relative difference
        // is 1.0.
        if(lenDiff <= 5 || (lenDiff/len1) < 0.5){
            lenDiffAcceptable = true;
        }
        //相对长度差，最大取1
        lenDiff = lenDiff /len1 >1?1:(lenDiff /len1);

        // simpleDirection rejects negative dot products, while simple scores opposite vectors by
        // |dot|; neither mode looks at lenDiffAcceptable.
        if(mode.equals("simpleDirection")){
            //仅仅判断方向相关性，忽略距离
            if(dotValue<0){return 0.0;}//为负点积，不相关
            return Math.abs(dotValue)*0.7 + (1-lenDiff)*0.3;
        }else if(mode.equals("simple")){
            //关联所有的点，
            return Math.abs(dotValue)*0.7 + (1-lenDiff)*0.3;
        }else{
            // A minValue above 0.7 adds a hard gate; e.g. minValue 0.9 and dot 0.8 differ by 0.1,
            // more than 0.05, so the result is 0 whatever the lengths.
            if(minValue!=null && minValue>0.7){
                //如果要求一定不能反向，而且当前点积小于最小值>0.05，则一定不相关。
                if(Math.abs(dotValue)!=1 && Math.abs(dotValue-minValue)>0.05 && dotValue < minValue){
                    return 0.0;
                }
            }
            // moreStrict requires a signed dot above 0.9 plus acceptable length; e.g. lengths 10
            // and 12 with dot 0.95 give 0.665 + 0.24 = 0.905.
            if(mode.equals("moreStrict")){
                //如果不是平行的，就不用算了
                if(dotValue >0.9  && lenDiffAcceptable){
                    return Math.abs(dotValue)*0.7 + (1-lenDiff)*0.3;
                }
            }else if(mode.equals("strict") && lenDiffAcceptable){
                //同向时点积大于0.7，或绝对点积大于0.9
                if(dotValue >0.7 || Math.abs(dotValue)>0.9){
                    return Math.abs(dotValue)*0.7 + (1-lenDiff)*0.3;
                }
            }else{
                //绝对点积大于0.7
                if(Math.abs(dotValue)>0.7){
                    // Reached by any unrecognized mode and also by strict mode when
                    // lenDiffAcceptable is false, because that flag sits in the else-if condition;
                    // this branch applies no length check, only |dot| above 0.7.
                    return Math.abs(dotValue)*0.7 + (1-lenDiff)*0.3;
                }
            }
        }
        return 0.0;      //非基本平行
    }
    // 向量 乘 矩阵（构建副本，不改变自身）
    public Vector3 mul(Double[][] matrix) {
        // 填充矩阵
        Double m00 = matrix[0][0];
        Double m01 = matrix[0][1];
        Double m02 = matrix[0][2];
        Double m10 = matrix[1][0];
        Double m11 = matrix[1][1];
        Double m12 = matrix[1][2];
        Double m20 = matrix[2][0];
        Double m21 = matrix[2][1];
        Double m22 = matrix[2][2];

        // 计算新的向量
        Double newX = m00 * this.x + m01 * this.y + m02 * this.z;
        Double newY = m10 * this.x + m11 * this.y + m12 * this.z;
        Double newZ = m20 * this.x + m21 * this.y + m22 * this.z;
        return new Vector3(newX, newY, newZ);
    }
    //向量 标准化（构建副本，不改变自身）
    public Vector3 normalize() {
        Double length = this.length();
        // A zero-length vector gives 0/0, so every component becomes NaN; checkIsZeroVec can
        // detect this case beforehand.
        return new Vector3(this.x / length, this.y / length, this.z / length);
    }
    //向量 乘 矩阵（改变自身）
    public void applyMatrix4(Matrix4 m) {
        // The original components are copied to locals so that lines computing y and z still use
        // the old x after this.x has been overwritten.
        Double x = this.x, y = this.y, z = this.z;
        Double[] e = m.getMatrix4Array();

        // Reads the array with the x, y and z coefficients for each output at 0-2, 4-6 and 8-10,
        // translation at 12-14, and the homogeneous divisor from 3, 7, 11 and 15; when those last
        // are 0, 0, 0, 1, w is 1 and the result is a plain affine transform.
        Double w = 1 / (e[3] * x + e[7] * y + e[11] * z + e[15]);

        this.x = (e[0] * x + e[4] * y + e[8] * z + e[12]) * w;
        this.y = (e[1] * x + e[5] * y + e[9] * z + e[13]) * w;
        this.z = (e[2] * x + e[6] * y + e[10] * z + e[14]) * w;

        //通过修改this的值，修改外部调用的vector3
    }
    /**
     * Performs the same computation as applyMatrix4, overwriting this vector in place.
     */
    public void _applyMatrix4_(Matrix4 m) {
        Double x = this.x, y = this.y, z = this.z;
        Double[] e = m.getMatrix4Array();

        Double w = 1 / (e[3] * x + e[7] * y + e[11] * z + e[15]);

        this.x = (e[0] * x + e[4] * y + e[8] * z + e[12]) * w;
        this.y = (e[1] * x + e[5] * y + e[9] * z + e[13]) * w;
        this.z = (e[2] * x + e[6] * y + e[10] * z + e[14]) * w;
    }
    //向量 乘 矩阵（构建副本，不改变自身）
    public Vector3 _applyMatrix4(Matrix4 m) {
        Double[] e = m.getMatrix4Array();
        // Indexes the array transposed relative to applyMatrix4: translation comes from e[3], e[7]
        // and e[11] and the divisor uses e[12], e[13] and e[14], so the two methods give different
        // results for the same Matrix4 unless those entries match.
        Double w = 1 / (e[12] * this.x + e[13] * this.y + e[14] * this.z + e[15]);
        Double x = (e[0] * this.x + e[1] * this.y + e[2] * this.z + e[3]) * w;
        Double y = (e[4] * this.x + e[5] * this.y + e[6] * this.z + e[7]) * w;
        Double z = (e[8] * this.x + e[9] * this.y + e[10] * this.z + e[11]) * w;
        return new Vector3(x, y, z);
    }
    //向量 乘 矩阵（构建副本，不改变自身）
    public Vector3 oldApplyMatrix4(Matrix4 m) {
        Double[] e = m.getMatrix4Array();
        // Same formula and indexing as applyMatrix4, but returns a new vector.
        Double w = 1 / (e[3] * this.x + e[7] * this.y + e[11] * this.z + e[15]);
        Double x = (e[0] * this.x + e[4] * this.y + e[8] * this.z + e[12]) * w;
        Double y = (e[1] * this.x + e[5] * this.y + e[9] * this.z + e[13]) * w;
        Double z = (e[2] * this.x + e[6] * this.y + e[10] * this.z + e[14]) * w;
        return new Vector3(x, y, z);
    }
    //状态 检查是不是零向量
    public static Boolean checkIsZeroVec(Vector3 vec, Double tol) {        //为零向量则是true
        // A null tol falls back to 0.001; the comparison is inclusive, so a component exactly
        // equal to tol still counts as zero.
        if (tol == null) {
            return Math.abs(vec.getX() - 0.0) <= 0.001 && Math.abs(vec.getY() - 0.0) <= 0.001 && Math.abs(vec.getZ() - 0.0) <= 0.001;
        } else {
            return Math.abs(vec.getX() - 0.0) <= tol && Math.abs(vec.getY() - 0.0) <= tol && Math.abs(vec.getZ() - 0.0) <= tol;
        }

    }
    //状态 检查两个vec的轴向距离是不是大于误差（默认0.5）
    public Double checkIsDistanceErrorVec(Vector3 compareVec, Double tol) {
        //只有x或只有y或只有z不同，即为轴向上的距离
        double tempTol = tol == null ? 0.5 : tol;
        //轴向误差大于tempTol，则返回变化值，否则返回0
        if (!this.getX().equals(compareVec.getX()) && this.getY().equals(compareVec.getY()) && this.getZ().equals(compareVec.getZ())) {
            //计算x轴的差距
            return Math.abs(this.getX() - compareVec.getX()) > tempTol ? Math.abs(this.getX() - compareVec.getX()) : 0.0;
        } else if (this.getX().equals(compareVec.getX()) && !this.getY().equals(compareVec.getY()) && this.getZ().equals(compareVec.getZ())) {

            //计算y轴的差距
            return Math.abs(this.getY() - compareVec.getY()) > tempTol ? Math.abs(this.getY() - compareVec.getY()) : 0.0;
        } else if (this.getX().equals(compareVec.getX()) && this.getY().equals(compareVec.getY()) && !this.getZ().equals(compareVec.getZ())) {

            //计算z轴的差距
            return Math.abs(this.getZ() - compareVec.getZ()) > tempTol ? Math.abs(this.getZ() - compareVec.getZ()) : 0.0;

        } else {
            //其他都是非轴向的距离
            return -1.0;
        }
    }
    /**
     * Projects a point onto the plane through planePoint with the given normal; the normal need
     * not be unit length because the offset is divided by its squared length.
     */
    public static Vector3 projectPointToPlane(Vector3 planePoint, Vector3 planeNormal, Vector3 pointToProject) {
        // 计算平面的法向量的模的平方
        double normSquared = planeNormal.getX() * planeNormal.getX() +
                planeNormal.getY() * planeNormal.getY() +
                planeNormal.getZ() * planeNormal.getZ();

        // Rejects normals whose squared length is below 1e-15, since the division below would
        // otherwise blow up or produce NaN.
        if (normSquared < 1e-15) {
            throw new IllegalArgumentException("平面法向量不能为零向量");
        }

        // 计算从平面上的点到要投影的点的向量
        double[] vector = {
                pointToProject.getX() - planePoint.getX(),
                pointToProject.getY() - planePoint.getY(),
                pointToProject.getZ() - planePoint.getZ()
        };

        // 计算 vector 在平面法向量上的投影
        double dotProduct = vector[0] * planeNormal.getX() +
                vector[1] * planeNormal.getY() +
                vector[2] * planeNormal.getZ();

        // d is the signed offset along the normal in units of the normal's length; e.g. normal
        // (0,0,2), plane point at the origin and point (1,2,3) give dot 6, normSquared 4, d 1.5,
        // and the projection (1,2,0).
        double d = dotProduct / normSquared;

        // 计算投影点的坐标
        double[] projection = {
                pointToProject.getX() - d * planeNormal.getX(),
                pointToProject.getY() - d * planeNormal.getY(),
                pointToProject.getZ() - d * planeNormal.getZ()
        };

        // The result is a new vector; none of the three arguments are modified.
        return new Vector3(projection[0], projection[1], projection[2]);
    }
}
